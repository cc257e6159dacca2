/*
 * Tests of the heart-rate report screen, whose first fragment is the day page. It loads HearData
 * rows for the MAC saved under "USER", shows the day's range and latest reading, draws one chart
 * column per hour and lists manual readings grouped by minute. The heart helpers insert rows with
 * mode 1 for automatic readings and 0 for manual ones. RxJava's single scheduler is made to run
 * work at once, so the page's loads finish within the looper idles that follow.
 */
package com.valbelia.fundo.btnotification.newui3.heart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrinor.weloopbtsmartdevice.data.greendao.HearData;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui2.heart.HeartManualListBean;
import com.valbelia.fundo.btnotification.newui2.heart.HeartManualMeasureDetailActivity;
import com.valbelia.fundo.btnotification.newui3.hrv.HeartRateVariabilityActivityUI3;
import com.valbelia.fundo.util.UIUtil;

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
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeartReportActivityUI3Test {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    @Before
    public void setUp() {
        // Work on the single scheduler then runs on the calling thread; tearDown restores it.
        RxJavaPlugins.setSingleSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static Date at(Calendar day, int hour, int minute) {
        // The calendar is cloned, so the caller's day is left as it was.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    private static void heart(String mac, Date time, String beat) {
        // Mode 1 is the automatic measurement; the manual-list test shows that such rows are not
        // listed as manual.
        heart(mac, time, beat, 1);
    }

    private static void heart(String mac, Date time, String beat, int measureMode) {
        // The row stores the reading as a date string, a time string, a Date and both strings
        // joined by a space.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(time);
        String hour = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(time);
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getHearDao()
                .insert(new HearData(null, mac, date, hour, time, date + " " + hour, beat, measureMode));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dayReportShowsTheBoundWatchsRangeLatestAndOneColumnPerHour() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreUtil.savePre(app, "USER", "MAC", MAC);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday has readings of 90, 80 and 70 in the 08:00 hour and 60 at 10:05, so the range
        // is 60~90 and the latest is 60; the 150 reading from another MAC must not count.
        heart(MAC, at(yesterday, 8, 10), "90");
        heart(MAC, at(yesterday, 8, 20), "80");
        heart(MAC, at(yesterday, 8, 30), "70");
        heart(MAC, at(yesterday, 10, 5), "60");
        heart("AA:BB:CC:DD:EE:02", at(yesterday, 9, 0), "150");

        HeartReportActivityUI3 activity = Robolectric.buildActivity(HeartReportActivityUI3.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // mFragments.get(0) is the day page.
        View page = activity.mFragments.get(0).getView();
        // The day page opens on today, which has no rows; the left arrow steps to yesterday.
        assertEquals("-- bpm", text(page, R.id.tv_heart_rate_range));
        page.findViewById(R.id.iv_last).performClick();
        ShadowLooper.idleMainLooper();

        SimpleDateFormat ddMM = new SimpleDateFormat("dd-MM", Locale.ENGLISH);
        // The page now shows yesterday's whole-day range, the date as dd-MM and the 10:05 reading
        // as the latest.
        assertEquals("60~90 bpm", text(page, R.id.tv_heart_rate_range));
        assertEquals(ddMM.format(yesterday.getTime()), text(page, R.id.tv_heart_rate_range_time));
        assertEquals("60 bpm", text(page, R.id.tv_last_heart_rate));
        assertEquals(ddMM.format(yesterday.getTime()) + " 10:05", text(page, R.id.tv_last_heart_rate_time));

        // Tapping the 08:00 column shows the lowest and highest of that hour.
        View chart = page.findViewById(R.id.chart_heart);
        // These lines repeat the chart's layout: padding of a twentieth of the width, 6 dp columns
        // and 23 gaps between 24 hourly columns. For a 1000 px chart with an 18 px column, padding
        // is 50, space is (1000 - 18 - 100) / 23 ≈ 38.3, and hour 8 is centred near x = 8 × 38.3 +
        // 50 + 9 ≈ 366.
        float padding = chart.getWidth() / 20f;
        float column = UIUtil.dip2px(activity, 6);
        float space = (chart.getWidth() - column - 2 * padding) / 23;
        float x = 8 * space + padding + column / 2;
        float y = chart.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down event and an up event at the same point, 50 ms apart, make a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The chart is drawn once onto an off-screen bitmap, so any work it does while drawing has
        // run before the text is read.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // Hour 8 held 90, 80 and 70, so its range is 70~90, and the time label becomes that hour's
        // window.
        assertEquals("70~90 bpm", text(page, R.id.tv_heart_rate_range));
        assertEquals(ddMM.format(yesterday.getTime()) + " 08:00~09:00", text(page, R.id.tv_heart_rate_range_time));

        // The title bar's right button opens the HRV report.
        activity.findViewById(R.id.ll_right).performClick();
        assertEquals(HeartRateVariabilityActivityUI3.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manualReadingsAreListedOnePerMinuteWithTheirAverage() {
        SharedPreUtil.savePre(RuntimeEnvironment.getApplication(), "USER", "MAC", MAC);
        Calendar today = Calendar.getInstance();
        // Manual readings at 10 s and 40 s fall in minute 00:00, and the one at 60 s falls in
        // 00:01.
        long midnight = at(today, 0, 0).getTime();
        heart(MAC, new Date(midnight + 10000), "70", 0);
        heart(MAC, new Date(midnight + 40000), "80", 0);
        heart(MAC, new Date(midnight + 60000), "90", 0);
        // This automatic reading at 00:02 must not appear among the manual ones.
        heart(MAC, at(today, 0, 2), "60");

        HeartReportActivityUI3 activity = Robolectric.buildActivity(HeartReportActivityUI3.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ListView manual = activity.mFragments.get(0).getView().findViewById(R.id.lv_manual_measure);
        // The header row, then the newest minute first; the automatic reading is not listed.
        assertEquals(3, manual.getAdapter().getCount());
        // Minute 00:01 holds one reading, so its average is 90; minute 00:00 averages (70 + 80) /
        // 2 = 75.
        assertEquals(90, ((HeartManualListBean) manual.getAdapter().getItem(1)).avgHeart);
        assertEquals(75, ((HeartManualListBean) manual.getAdapter().getItem(2)).avgHeart);

        // Clicking a minute's row opens the manual measurement detail screen.
        manual.getAdapter().getView(2, null, manual).performClick();
        assertEquals(HeartManualMeasureDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anHourOfZeroReadingsStillLoadsTheDayReport() {
        SharedPreUtil.savePre(RuntimeEnvironment.getApplication(), "USER", "MAC", MAC);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        heart(MAC, at(yesterday, 8, 10), "90");
        heart(MAC, at(yesterday, 10, 5), "60");
        // Both readings at 12:00 are zero; the range stays 60~90, so zero readings count toward
        // neither end.
        heart(MAC, at(yesterday, 12, 0), "0");
        heart(MAC, at(yesterday, 12, 30), "0");

        HeartReportActivityUI3 activity = Robolectric.buildActivity(HeartReportActivityUI3.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View page = activity.mFragments.get(0).getView();
        page.findViewById(R.id.iv_last).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("60~90 bpm", text(page, R.id.tv_heart_rate_range));
    }
}
