/*
 * Writes Stress rows, each a byte array of readings, for the bound watch and checks the stress
 * report's day, week and year pages, plus how the column view measures. The day page reads the
 * newest row's 48 half-hour slots. The week and year pages plot averages per day or per month and
 * split rows into four bands. Fixed screen qualifiers keep the tap position computed in the day
 * test on a known column, and io and single Rx work run inline.
 */
package com.valbelia.fundo.btnotification.newui3.stress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Stress;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;
import com.valbelia.fundo.view.CustomLineChart;
import com.valbelia.fundo.view.StressColumnViewUI3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The stress report, from Stress rows written through the DAO to the columns, line and pie split. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StressActivityUI3Test {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    private Context context;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setSingleSchedulerHandler(scheduler -> Schedulers.trampoline());
        context = RuntimeEnvironment.getApplication();
        SharedPreUtil.savePre(context, "USER", "MAC", MAC);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void dayShowsHalfHourColumnsOfTheNewestRowAndTheFourBandSplit() {
        Calendar today = Calendar.getInstance();
        // 48 half-hour slots, where slot n starts at n × 30 minutes; unset slots stay 0.
        byte[] raw = new byte[48];
        raw[2] = 29;
        raw[10] = 30;
        raw[20] = 59;
        raw[30] = 60;
        raw[40] = 79;
        raw[45] = 80;
        // An older row, at 00:mm, full of 99s; none of its values appear, so only the newest row
        // is read.
        stress(today, -2, filled((byte) 99));
        stress(today, -1, raw);

        StressActivityUI3 activity = Robolectric.buildActivity(StressActivityUI3.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View page = activity.mFragments.get(0).getView();
        String ddMM = Utils.setSimpleDateFormat("dd-MM").format(today.getTime());

        // Six non-zero slots: 29 is relax, 30 and 59 normal, 60 and 79 medium, 80 high. 1 of 6 is
        // 17% and 2 of 6 is 33%.
        assertEquals("17%", text(page, R.id.tv_relax_percent));
        assertEquals("33%", text(page, R.id.tv_normal_percent));
        assertEquals("33%", text(page, R.id.tv_middle_percent));
        assertEquals("17%", text(page, R.id.tv_high_percent));
        // Slot 45 is the last non-zero one: 45 × 30 = 1350 minutes, which is 22:30.
        assertEquals("80 High", text(page, R.id.tv_recent_stress));
        assertEquals(ddMM + " 22:30", text(page, R.id.tv_recent_stress_time));
        // (29 + 30 + 59 + 60 + 79 + 80) / 6 = 56.2, shown as 56.
        assertEquals("56 Normal", text(page, R.id.tv_avg_stress));

        // A tap on column 20 of 48 selects 10:00 to 10:30.
        StressColumnViewUI3 columns = page.findViewById(R.id.chart_stress_report);
        int columnWidth = UIUtil.dip2px(context, 3);
        // The test relies on the columns having a padding of width/20 on each side and 47 equal
        // steps between the 48 column starts.
        float padding = columns.getWidth() / 20f;
        float space = (columns.getWidth() - columnWidth - padding * 2) / 47;
        // The centre of column 20 is the padding plus 20 steps plus half a column; 20 × 30 minutes
        // is 10:00.
        tap(columns, padding + 20 * space + columnWidth / 2f, columns.getHeight() / 2f);
        assertEquals("59 Normal", text(page, R.id.tv_avg_stress));
        assertEquals(ddMM + " 10:00~10:30", text(page, R.id.tv_avg_stress_time));
    }

    @Test
    public void weekDrawsOnePointPerDayFromItsRowAveragesAndSplitsByRow() {
        // The screen is built before the rows are written; the week page reads them when it is
        // selected.
        StressActivityUI3 activity = Robolectric.buildActivity(StressActivityUI3.class).setup().get();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        // Monday's rows at 03:mm and 04:mm hold 50 and 61, because the helper adds two to the
        // hour.
        stress(day, 1, new byte[]{50});
        stress(day, 2, new byte[]{61});
        day.add(Calendar.DAY_OF_MONTH, 2);
        // Wednesday's row holds 0 and 85; the 0 is left out of the average.
        stress(day, 3, new byte[]{0, 85});

        activity.mViewPager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        View page = activity.mFragments.get(1).getView();

        CustomLineChart line = page.findViewById(R.id.line_chart_stress);
        assertEquals(View.VISIBLE, line.getVisibility());
        LineDataSet points = (LineDataSet) line.getData().getDataSetByIndex(0);
        assertEquals(2, points.getEntryCount());
        // (50 + 61) / 2 = 55.5, plotted as 55.
        assertPoint(points.getEntryForIndex(0), 0, 55);
        assertPoint(points.getEntryForIndex(1), 2, 85);
        // 55 takes the normal colour and 85 the high colour.
        assertEquals(context.getResources().getColor(R.color.stress_start_color_2), points.getCircleColor(0));
        assertEquals(context.getResources().getColor(R.color.stress_start_color_4), points.getCircleColor(1));
        // The split counts rows, not days: averages of 50, 61 and 85 give one row each to normal,
        // medium and high.
        assertEquals("0%", text(page, R.id.tv_relax_percent));
        assertEquals("33%", text(page, R.id.tv_normal_percent));
        assertEquals("33%", text(page, R.id.tv_middle_percent));
        assertEquals("33%", text(page, R.id.tv_high_percent));
        assertEquals("85 High", text(page, R.id.tv_recent_stress));
        // (50 + 61 + 85) / 3 = 65.3, so the average runs over rows, not over the two day points.
        assertEquals("65 Medium", text(page, R.id.tv_avg_stress));
    }

    @Test
    public void yearPointsAreMonthAveragesAndRecentIsTheNewestMonth() {
        Calendar january = Calendar.getInstance();
        january.set(Calendar.DAY_OF_YEAR, 1);
        Calendar february = (Calendar) january.clone();
        february.add(Calendar.MONTH, 1);
        // Rows are inserted out of time order, newest month first and later hours before earlier
        // ones.
        stress(february, 2, new byte[]{60});
        stress(february, 1, new byte[]{40});
        stress(january, 2, new byte[]{90});
        stress(january, 1, new byte[]{80});

        StressActivityUI3 activity = Robolectric.buildActivity(StressActivityUI3.class).setup().get();
        activity.mViewPager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        View page = activity.mFragments.get(3).getView();

        LineDataSet points = (LineDataSet) ((CustomLineChart) page.findViewById(R.id.line_chart_stress)).getData().getDataSetByIndex(0);
        // January gives (90 + 80) / 2 = 85 and February (60 + 40) / 2 = 50.
        assertPoint(points.getEntryForIndex(0), 0, 85);
        assertPoint(points.getEntryForIndex(1), 1, 50);
        assertEquals("50 Normal", text(page, R.id.tv_recent_stress));
        assertEquals(Utils.setSimpleDateFormat("MM-yyyy").format(february.getTime()), text(page, R.id.tv_recent_stress_time));
    }

    @Test
    public void aWrapContentChartTakesTheOfferedSize() {
        // Offered width AT_MOST 400 and height UNSPECIFIED 300; the expected sizes show the view
        // takes both as given.
        StressColumnViewUI3 chart = new StressColumnViewUI3(context);
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.UNSPECIFIED));
        assertEquals(400, chart.getMeasuredWidth());
        assertEquals(300, chart.getMeasuredHeight());
    }

    private void stress(Calendar day, int hour, byte[] raw) {
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, 0);
        // Keeps the current minute and second: hour -1 gives 01:mm and hour 3 gives 05:mm.
        time.add(Calendar.HOUR_OF_DAY, hour + 2);
        String date = Utils.setSimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        DBHelper.getInstance(context).getStressDao().insert(new Stress(null, MAC, date, time.getTime(), raw));
    }

    private static byte[] filled(byte value) {
        byte[] raw = new byte[48];
        java.util.Arrays.fill(raw, value);
        return raw;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Draws into an off-screen bitmap after the touch, at the view's own size.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void assertPoint(Entry entry, float x, float y) {
        assertEquals(x, entry.getX(), 0f);
        assertEquals(y, entry.getY(), 0f);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
