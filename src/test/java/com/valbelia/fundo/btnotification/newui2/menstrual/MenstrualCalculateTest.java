/*
 * Tests of MenstrualCalculate, a singleton that reads the period start, period length and cycle
 * length saved in the NAME_PERIOD preferences and builds a map from yyyyMMdd keys to calendar days
 * whose first scheme carries a SchemeData. saveCycle writes the three values relative to today and
 * then calls init, which must run before the map or next-period calendar is read. In these cases
 * type 1 marks the saved period, 2 the predicted next period, 3 the fertile days and 4 the days
 * after them. One test also fills the setting screen and checks what it saves.
 */
package com.valbelia.fundo.btnotification.newui2.menstrual;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.haibin.calendarview.Calendar;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.view.menstrual.SchemeData;
import com.valbelia.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenstrualCalculateTest {
    /**
     * The same instance serves every test; each init rebuilds its results from the saved
     * preferences.
     */
    private final MenstrualCalculate calculate = MenstrualCalculate.getInstance();

    /** Saves a cycle whose last period began daysAgo days before today and works it out. */
    private void saveCycle(int daysAgo, int periodDays, int cycleDays) {
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.add(java.util.Calendar.DAY_OF_MONTH, -daysAgo);
        // commit() writes synchronously, so init on the next line already sees the new values.
        RuntimeEnvironment.getApplication().getSharedPreferences(MenstrualCalculate.NAME_PERIOD, Context.MODE_PRIVATE).edit()
                .putString(MenstrualCalculate.PERIOD_START, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(start.getTime()))
                .putInt(MenstrualCalculate.PERIOD_DAYS, periodDays).putInt(MenstrualCalculate.PERIOD_CYCLE, cycleDays).commit();
        calculate.init();
    }

    private SchemeData today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Keys are zero-padded yyyyMMdd; java.util.Calendar months start at 0, hence the + 1.
        String key = String.format(Locale.ENGLISH, "%04d%02d%02d", now.get(java.util.Calendar.YEAR),
                now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
        Calendar day = calculate.getPeriodSchemeMap().get(key);
        // Today's day type and ovulation flag come from the first scheme of today's entry.
        return (SchemeData) day.getSchemes().get(0).getObj();
    }

    private int daysToNextPeriod() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        Calendar today = new Calendar();
        today.setYear(now.get(java.util.Calendar.YEAR));
        // This Calendar type takes months from 1, unlike java.util.Calendar.
        today.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        today.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        // differ gives the whole days from today to the start of the next period.
        return calculate.getNextPeriodCalendar().differ(today);
    }

    @Test
    public void daysOfA28DayCycleWithA5DayPeriod() {
        // Start one day ago with a 5-day period: today is day 2, days 2 to 5 leave 4, and the next
        // period is 28 - 1 = 27 days away.
        saveCycle(1, 5, 28); // second day of the saved period
        assertEquals(1, today().getSchemeType());
        assertEquals(4, calculate.getPeriodLeftDays(calculate.getPeriodSchemeMap()));
        assertEquals(27, daysToNextPeriod());

        // 28 - 14 = 14 days remain, and today is both fertile and the ovulation day.
        saveCycle(14, 5, 28); // 14 days before the next period: ovulation, within the fertile days
        assertEquals(3, today().getSchemeType());
        assertTrue(today().isOvulation());
        // Outside a period no period days are left.
        assertEquals(0, calculate.getPeriodLeftDays(calculate.getPeriodSchemeMap()));

        // Nine days after the start, 19 days before the next period, is fertile but not ovulation.
        saveCycle(9, 5, 28); // first fertile day, not ovulation
        assertEquals(3, today().getSchemeType());
        assertFalse(today().isOvulation());

        saveCycle(20, 5, 28); // after the fertile days
        assertEquals(4, today().getSchemeType());
        // 28 - 20 = 8 days to the next period.
        assertEquals(8, daysToNextPeriod());

        // Thirty days after the saved start, the next period began 2 days ago on day 28; today is
        // its day 3, so days 3 to 5 leave 3.
        saveCycle(30, 5, 28); // third day of the predicted next period
        assertEquals(2, today().getSchemeType());
        assertEquals(3, calculate.getPeriodLeftDays(calculate.getPeriodSchemeMap()));
    }

    @Test
    public void theSettingScreenSavesTheCycleAndMarksItSet() {
        MenstrualSettingActivity activity = Robolectric.buildActivity(MenstrualSettingActivity.class).setup().get();
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.add(java.util.Calendar.DAY_OF_MONTH, -2);
        ((DatePicker) activity.findViewById(R.id.dp_period_start)).updateDate(start.get(java.util.Calendar.YEAR),
                start.get(java.util.Calendar.MONTH), start.get(java.util.Calendar.DAY_OF_MONTH));
        ((NumberPicker) activity.findViewById(R.id.np_period_days)).setValue(6);
        // Save is pressed with the start set to 2 days ago and a 6-day period; the cycle length is
        // left as the screen shows it.
        activity.findViewById(R.id.btn_save).performClick();

        assertTrue(activity.isFinishing());
        // The default passed is true, so reading false proves that the screen wrote the flag.
        assertFalse(SPUtils.getBoolean(activity, MenstrualCalculate.NAME_PERIOD, MenstrualCalculate.IS_PERIOD_FIRST_SET, true));
        // The screen saved straight to preferences, so init rebuilds from them before reading.
        calculate.init();
        assertEquals(1, today().getSchemeType());
        // Day 3 of a 6-day period leaves days 3 to 6, which is 4.
        assertEquals(4, calculate.getPeriodLeftDays(calculate.getPeriodSchemeMap()));
        // 26 = 28 - 2, so the untouched cycle length counts as 28 days.
        assertEquals(26, daysToNextPeriod());
    }

    @Test
    public void aCycleNoLongerThanItsPeriodIsNotValid() {
        // A 7-day period inside a 7-day cycle leaves no days between periods.
        saveCycle(3, 7, 7);
        assertFalse(calculate.isValid());
    }
}
