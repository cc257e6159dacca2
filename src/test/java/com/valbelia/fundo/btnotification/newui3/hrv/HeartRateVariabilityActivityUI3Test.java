/*
 * Seeds HRV rows through the DAO for the bound watch, for a second watch and for the previous day,
 * then opens the HRV screen and reads its day page. The test checks the day's range and latest
 * reading, the range of one selected hour on the line chart, and that paging back a day replaces
 * that hour's range with the earlier day's. setUp makes work on the single Rx scheduler
 * synchronous, and tearDown restores it.
 */
package com.valbelia.fundo.btnotification.newui3.hrv;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.pelrinor.weloopbtsmartdevice.data.greendao.HrvData;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.fundo.btnotification.R;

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
import java.util.Locale;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HeartRateVariabilityActivityUI3Test {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    @Before
    public void setUp() {
        // Routes Schedulers.single() to the trampoline, so any loading the screen does there
        // finishes on the calling thread before the assertions run.
        RxJavaPlugins.setSingleSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Clears the scheduler hook so it cannot leak into later tests in the same JVM.
        RxJavaPlugins.reset();
    }

    /**
     * Inserts one row dated today at hour:minute:00. The text time and the Date come from the same
     * Calendar, so both columns agree; milliseconds stay as they were at the call.
     */
    private static void hrv(String mac, int hour, int minute, int value) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        HrvData data = new HrvData(null, mac,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(c.getTime()), c.getTime(), value);
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getHrvDataDao().insert(data);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dayReportShowsOnlyTheBoundWatchsStoredReadings() {
        SharedPreUtil.savePre(RuntimeEnvironment.getApplication(), "USER", "MAC", MAC);
        hrv(MAC, 9, 10, 40);
        hrv(MAC, 9, 40, 60);
        hrv(MAC, 11, 0, 70);
        // A 90 from another watch at 10:00 would widen the range to 40~90 if it were read, so the
        // expected 40~70 shows that rows are filtered by the saved MAC.
        hrv("AA:BB:CC:DD:EE:02", 10, 0, 90);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The text column is pinned to 23:30:00 yesterday, while the Date keeps the current time
        // of day.
        HrvData old = new HrvData(null, MAC,
                new SimpleDateFormat("yyyy-MM-dd 23:30:00", Locale.ENGLISH).format(yesterday.getTime()), yesterday.getTime(), 20);
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getHrvDataDao().insert(old);

        HeartRateVariabilityActivityUI3 activity = Robolectric.buildActivity(HeartRateVariabilityActivityUI3.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Fragment 0 is the day page; its view exists once setup() and the looper idle have run.
        View page = activity.mFragments.get(0).getView();

        String today = new SimpleDateFormat("dd-MM", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        // Today's bound-watch readings are 40, 60 and 70, giving a low of 40 and a high of 70.
        assertEquals("40~70 ms", text(page, R.id.tv_heart_rate_variability_range));
        assertEquals("70 ms", text(page, R.id.tv_recent_heart_rate_variability));
        assertEquals(today + " 11:00", text(page, R.id.tv_recent_heart_rate_variability_time));
        // INVISIBLE rather than GONE, so the no-data text keeps its place in the layout.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_no_data).getVisibility());

        // Selecting the 09:00 point shows that hour's lowest and highest.
        ((LineChart) page.findViewById(R.id.hrv_chart)).highlightValue(9, 0);
        assertEquals("40~60 ms", text(page, R.id.tv_heart_rate_variability_range));
        // The selected hour is shown as a one-hour window after the day and month.
        assertEquals(today + " 09:00~10:00", text(page, R.id.tv_heart_rate_variability_range_time));

        // Paging to yesterday shows that day's range again, not the selected point's.
        page.findViewById(R.id.iv_last).performClick();
        ShadowLooper.idleMainLooper();
        // Yesterday's only row is 20, so the low and the high are both 20.
        assertEquals("20~20 ms", text(page, R.id.tv_heart_rate_variability_range));
    }
}
