/*
 * Seeds blood-oxygen rows for the bound watch on two days, plus one row for another watch, then
 * checks the oxygen report's day page, how the column view measures, and the day list screen.
 * setUp inserts the rows through the DAO before any screen is built. Io and single Rx work runs
 * inline, so the data is on screen after one looper idle. The list test steps back a day twice,
 * going from three rows to one to none.
 */
package com.valbelia.fundo.btnotification.newui3.oxygen;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrinor.weloopbtsmartdevice.data.greendao.Oxygen;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.view.OxygenColumnViewUI3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OxygenReportActivityUI3Test {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Formats the date column of each row; the time column is passed separately as HH:mm:ss text.
     */
    private final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private final SimpleDateFormat ddMM = new SimpleDateFormat("dd-MM", Locale.ENGLISH);
    private final Date today = new Date();
    /**
     * Exactly 86,400,000 ms before now; it supplies the date column of the previous day's row.
     */
    private final Date yesterday = new Date(today.getTime() - 24 * 3600000L);

    @Before
    public void setUp() {
        // Both io and single schedulers run on the calling thread, so loads finish before the
        // assertions.
        RxJavaPlugins.setSingleSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        SharedPreUtil.savePre(RuntimeEnvironment.getApplication(), "USER", "MAC", MAC);
        oxygen(MAC, today, "08:10:00", "97");
        oxygen(MAC, today, "08:20:00", "95");
        oxygen(MAC, today, "14:40:00", "99");
        // The 80 from another watch would set the low to 80 if it were read.
        oxygen("AA:BB:CC:DD:EE:02", today, "15:00:00", "80");
        // Yesterday's 96 is the only row the list shows after one step back.
        oxygen(MAC, yesterday, "22:00:00", "96");
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private void oxygen(String mac, Date day, String hour, String value) {
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getOxygenDao()
                .insert(new Oxygen(null, mac, ymd.format(day), hour, value));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dayReportShowsTheBoundWatchsRangeAndLatestAndOpensTheDayList() {
        OxygenReportActivityUI3 activity = Robolectric.buildActivity(OxygenReportActivityUI3.class).setup().get();
        ShadowLooper.idleMainLooper();
        View page = activity.mFragments.get(0).getView();

        // Today's bound-watch values are 97, 95 and 99, so the range runs from 95 to 99.
        assertEquals("95~99 %", text(page, R.id.tv_oxygen_range));
        // The range time shows only the day and month.
        assertEquals(ddMM.format(today), text(page, R.id.tv_oxygen_range_time));
        assertEquals("99 %", text(page, R.id.tv_recent_oxygen));
        // 14:40 is the latest of today's three times, so 99 is the recent reading.
        assertEquals(ddMM.format(today) + " 14:40", text(page, R.id.tv_recent_oxygen_time));

        // The ll_right view opens the list; Robolectric records the started intent rather than
        // launching it.
        activity.findViewById(R.id.ll_right).performClick();
        assertEquals(OxygenListActivityUI3.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrapContentChartTakesTheOfferedSize() {
        // Width is offered AT_MOST 400 and height UNSPECIFIED 300. The expected sizes show that
        // the view takes the offered width and uses the height hint even when it is unspecified.
        OxygenColumnViewUI3 chart = new OxygenColumnViewUI3(RuntimeEnvironment.getApplication());
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.UNSPECIFIED));
        assertEquals(400, chart.getMeasuredWidth());
        assertEquals(300, chart.getMeasuredHeight());
    }

    @Test
    public void dayListShowsTheNewestDayNewestFirstAndStepsByDay() {
        OxygenListActivityUI3 activity = Robolectric.buildActivity(OxygenListActivityUI3.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.lv_oxygen);

        // Three rows, which are today's readings for the bound watch without the other watch's 80.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Row 0 holds 14:40, the newest time, so the list runs newest first.
        assertEquals(ddMM.format(today) + " 14:40", text(first, R.id.tv_time));
        assertEquals("99", text(first, R.id.tv_oxygen_num));

        activity.findViewById(R.id.iv_last).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("96", text(list.getAdapter().getView(0, null, list), R.id.tv_oxygen_num));

        activity.findViewById(R.id.iv_last).performClick();
        ShadowLooper.idleMainLooper();
        // Two days back holds no rows, so the no-data text is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_data).getVisibility());
    }
}
