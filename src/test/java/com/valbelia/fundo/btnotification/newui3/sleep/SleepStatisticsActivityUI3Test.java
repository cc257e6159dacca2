/*
 * Builds nights from SleepData rows written through the DAO and checks the sleep report's day and
 * week pages, plus the static night selection in SleepStatisticsFragmentUI3. setUp saves the bound
 * watch under the SHOWMAC key, and segment places each row by minutes counted from 21:00 before
 * the night's day. The day test reads the score, the comment, the analysis rows and a tapped
 * hypnogram segment. The week test reads the stacked bars and averages, and the last test calls
 * getOneDayData directly to see which rows fall in a night and how they are clipped.
 */
package com.valbelia.fundo.btnotification.newui3.sleep;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.pelrinor.weloopbtsmartdevice.data.greendao.SleepData;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.view.SleepChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sleep report as home opens it, over SleepData rows written through DBHelper's DAO. */
@RunWith(RobolectricTestRunner.class)
public class SleepStatisticsActivityUI3Test {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private final SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * The DAO singleton, fetched in setUp for the helpers.
     */
    private DBHelper db;

    @Before
    public void setUp() {
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Here the bound watch is read from SHOWMAC, not from the MAC key that the other report
        // tests set.
        SharedPreUtil.savePre(RuntimeEnvironment.getApplication(), "USER", "SHOWMAC", MAC);
    }

    /** One segment of the night ending on day, from minute start to minute end after 21:00 before. */
    private void segment(Calendar day, int start, int end, String type) {
        Calendar from = (Calendar) day.clone();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        // Midnight minus 180 minutes is 21:00 the day before; adding start 120 gives 23:00.
        from.add(Calendar.MINUTE, -180 + start);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MINUTE, end - start);
        // The duration column is milliseconds as text, so 120 minutes gives "7200000". The date
        // column is the night's day, and type is the stage code.
        db.getSleepDao().insert(new SleepData(null, MAC, null, full.format(from.getTime()), full.format(to.getTime()),
                String.valueOf((end - start) * 60000L), ymd.format(day.getTime()), null, null, null, type));
    }

    private static String row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        View view = adapter.getView(position, null, list);
        // Joins the row's name and value as "name: value".
        return ((TextView) view.findViewById(R.id.tv_name)).getText() + ": " + ((TextView) view.findViewById(R.id.tv_value)).getText();
    }

    @Test
    public void lastNightShowsHypnogramScoreCommentAndDurations() {
        Calendar today = Calendar.getInstance();
        // 23:00 light 2 h, deep 2 h, REM 1 h, light 2 h, then 10 awake minutes
        segment(today, 120, 240, "1");
        segment(today, 240, 360, "2");
        segment(today, 360, 420, "3");
        segment(today, 420, 540, "1");
        // Asleep time is 120 + 120 + 60 + 120 = 420 minutes; the 10 awake minutes are not counted.
        segment(today, 540, 550, "0");

        SleepStatisticsActivityUI3 activity = Robolectric.buildActivity(SleepStatisticsActivityUI3.class).setup().get();
        View page = activity.mFragments.get(0).getView();

        // 420 min asleep gives 90, and 28% deep sleep costs 2 more
        assertEquals("88", ((TextView) page.findViewById(R.id.tv_sleep_score)).getText().toString());
        // 120 deep minutes of 420 asleep is 28.6%, shown as 28%.
        assertTrue(((TextView) page.findViewById(R.id.tv_sleep_comment)).getText().toString().contains("28%"));
        ListView analysis = page.findViewById(R.id.lv_analysis);
        assertEquals(5, analysis.getAdapter().getCount());
        assertEquals("Total sleep: 7 h 0 min", row(analysis, 0));
        assertEquals("Light sleep: 4 h 0 min", row(analysis, 1));
        assertEquals("Deep sleep: 2 h 0 min", row(analysis, 2));
        // The single awake segment counts as one awakening.
        assertEquals("Awake: 1 times", row(analysis, 3));
        assertEquals("REM: 1 h 0 min", row(analysis, 4));

        // The hypnogram shows the night; a tap on its first segment names it once touch is on.
        SleepChartView chart = page.findViewById(R.id.scv_sleep);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // Advances the main looper clock by two seconds so delayed posts run and the chart has a
        // size before it is drawn.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // The test relies on the chart spanning the night, so a point 20% across falls in the
        // first segment, which is 120 of the 430 minutes from 23:00 to 06:10.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, chart.getWidth() * 0.2f, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, chart.getWidth() * 0.2f, 100, 0));
        assertEquals("23:00 - 01:00 Light sleep 120 min", ((TextView) page.findViewById(R.id.tv_select)).getText().toString());
    }

    @Test
    public void weekTabStacksEachNightAndAveragesTheNightsWithData() {
        Calendar monday = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (day + 5) % 7 is the number of days
        // since Monday: Monday 2 gives 0 and Sunday 1 gives 6.
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar wednesday = (Calendar) monday.clone();
        wednesday.add(Calendar.DAY_OF_MONTH, 2);
        // Monday: light 2 h, deep 1.5 h, awake 10 min, light 1 h; Wednesday: deep 1 h, light 5 h, REM 30 min
        segment(monday, 120, 240, "1");
        segment(monday, 240, 330, "2");
        segment(monday, 330, 340, "0");
        segment(monday, 340, 400, "1");
        segment(wednesday, 120, 180, "2");
        segment(wednesday, 180, 480, "1");
        segment(wednesday, 480, 510, "3");

        SleepStatisticsActivityUI3 activity = Robolectric.buildActivity(SleepStatisticsActivityUI3.class).setup().get();
        // Page 1 is the week tab; jumping there without a smooth scroll and then idling builds its
        // fragment view.
        activity.mViewPager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        View page = activity.mFragments.get(1).getView();

        // One bar per day, stacked deep, light, REM, awake minutes, and a blank placeholder for empty days
        BarChart chart = page.findViewById(R.id.bc_sleep);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(7, chart.getData().getDataSetByIndex(0).getEntryCount());
        // Monday: deep 90, light 120 + 60 = 180, no REM, awake 10, no placeholder.
        assertArrayEquals(new float[]{90, 180, 0, 10, 0}, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getYVals(), 0f);
        // Tuesday has no rows, so only the blank fifth value is set, at 10.
        assertArrayEquals(new float[]{0, 0, 0, 0, 10}, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getYVals(), 0f);
        assertArrayEquals(new float[]{60, 300, 30, 0, 0}, chart.getData().getDataSetByIndex(0).getEntryForIndex(2).getYVals(), 0f);
        // Index 2 is labelled with Wednesday's month and day.
        assertEquals(new SimpleDateFormat("M/d", Locale.ENGLISH).format(wednesday.getTime()),
                chart.getXAxis().getValueFormatter().getFormattedValue(2));

        // Averages over the two nights with data
        ListView analysis = page.findViewById(R.id.lv_analysis);
        // Monday sleeps 90 + 180 = 270 minutes and Wednesday 60 + 300 + 30 = 390; (270 + 390) / 2
        // = 330 minutes.
        assertEquals("Daily average sleep: 5 h 30 min", row(analysis, 0));
        // One awakening over two nights is 0.5, shown as 1.
        assertEquals("Daily average awakenings: 1 times", row(analysis, 3));
        // 30 REM minutes over two nights averages 15.
        assertEquals("Daily average REM: 0 h 15 min", row(analysis, 4));
        // The score block is hidden on the week page.
        assertEquals(View.GONE, page.findViewById(R.id.ll_sleep_score).getVisibility());
    }

    @Test
    public void aNightRunsFrom21hTheDayBeforeAndNeverStartsAwake() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String d0 = ymd.format(yesterday.getTime());
        String d1 = ymd.format(today.getTime());
        String[][] rows = {
                {d0 + " 19:00:00", d0 + " 20:30:00", "1"},  // ends before the window
                {d0 + " 20:40:00", d0 + " 20:50:00", "0"},  // awake before anything kept
                {d0 + " 20:50:00", d0 + " 22:00:00", "1"},  // spans 21:00: start moved to 21:00
                {d0 + " 22:00:00", d0 + " 22:10:00", "0"},  // awake after sleep is kept
                {d1 + " 21:30:00", d1 + " 23:00:00", "2"},  // the next night
        };
        for (String[] row : rows) {
            // Each row's date column is the date of its start, so the first four rows are stored
            // under d0; the duration is "0".
            db.getSleepDao().insert(new SleepData(null, MAC, null, row[0], row[1], "0", row[0].substring(0, 10), null, null, null, row[2]));
        }
        // This row from another watch lies inside the night window but must not be returned.
        db.getSleepDao().insert(new SleepData(null, "other", null, d0 + " 23:00:00", d1 + " 01:00:00", "0", d1, null, null, null, "2"));

        // Selects today's night straight from the database, without a screen.
        java.util.List<SleepData> night = SleepStatisticsFragmentUI3.getOneDayData(RuntimeEnvironment.getApplication(), null, today);
        // Only the clipped 20:50 row and the awake 22:00 row remain; both are stored under d0 yet
        // belong to today's night.
        assertEquals(2, night.size());
        assertEquals(d0 + " 21:00:00", night.get(0).getStarttimes());
        assertEquals(d0 + " 22:00:00", night.get(1).getStarttimes());
        // the stored row keeps its own start
        assertEquals(d0 + " 20:50:00", db.getSleepDao().load(night.get(0).getId()).getStarttimes());
    }
}
