/*
 * Writes RunData rows for the bound watch through the DAO and checks the step report's day and
 * week bars, its analysis rows and a page rebuild, plus the sync request a pedometer event sends
 * to a connected watch. Each test sets the watch type in the USER prefs and builds the screen
 * through open, which keeps the controller so tearDown can destroy it. Each then idles the main
 * looper before reading a page, and io work runs inline from setUp. The last test also starts
 * MainService and a watch that records the frames it receives, and undoes both in a finally block.
 */
package com.valbelia.fundo.btnotification.newui3.step;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.pelrinor.bluetoothgyl.L2Bean;
import com.pelrinor.bluetoothgyl.L2Send;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.valbelia.bluetooth.StandInWatch;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.pelrinor.weloopbtsmartdevice.data.greendao.RunData;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.valbelia.fundo.btnotification.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;

/** The step report, from RunData rows written through the DAO to the bars and the analysis rows. */
@RunWith(RobolectricTestRunner.class)
public class StepCountActivityUI3Test {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    private Context context;
    /**
     * Set by open; every test calls open, and tearDown destroys it.
     */
    private ActivityController<StepCountActivityUI3> screen;

    @Before
    public void setUp() {
        // Io work runs on the calling thread, so the report loads before the looper is idled.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        context = RuntimeEnvironment.getApplication();
        SharedPreUtil.savePre(context, "USER", "MAC", MAC);
    }

    @After
    public void tearDown() {
        // The screen leaves EventBus, which outlives each test.
        screen.destroy();
        RxJavaPlugins.reset();
    }

    @Test
    public void dayBarsTakeTheWatchDayTotalAndTheGoalFromPrefs() {
        // A MediaTek watch: hourly rows, and a day-total row (Step "0") 300 steps above their sum.
        SharedPreUtil.savePre(context, "USER", "WATCH", "3");
        // Writes a 9000-step goal straight to the goal preferences file.
        context.getSharedPreferences("goalstepfiles", 0).edit().putInt("setgoalstepcount", 9000).commit();
        String today = day(0);
        run(today, "08:05:00", "1200", null);
        run(today, "08:40:00", "800", null);
        run(today, "10:00:00", "2200", null);
        // The hourly rows sum to 1200 + 800 + 2200 = 4200, which is 300 below this day total of
        // 4500.
        run(today, "23:59:00", "0", "4500");
        run(day(-1), "09:00:00", "7000", null);

        StepCountActivityUI3 activity = open();
        ShadowLooper.idleMainLooper();
        View page = activity.mFragments.get(0).getView();

        IBarDataSet bars = chart(page).getData().getDataSetByIndex(0);
        // Two bars, for hours 8 and 10: the day-total row adds no bar of its own, and yesterday's
        // 7000 is left out.
        assertEquals(2, bars.getEntryCount());
        // Hour 8 sums 1200 + 800.
        assertBar(bars.getEntryForIndex(0), 8, 2000);
        // Hour 10 holds 2200 plus the 300 by which the day total exceeds the hourly sum.
        assertBar(bars.getEntryForIndex(1), 10, 2500);
        // The last bar is highlighted when the page opens.
        assertEquals(10f, chart(page).getHighlighted()[0].getX(), 0f);
        assertEquals("4500 steps", analysis(page, 0));
        // 4500 is half of the 9000 goal.
        assertEquals("50.0 %", analysis(page, 1));
    }

    @Test
    public void aDayWithOnlyTheWatchDayTotalShowsItsSteps() {
        SharedPreUtil.savePre(context, "USER", "WATCH", "3");
        run(day(0), "14:00:00", "0", "3000");

        StepCountActivityUI3 activity = open();
        ShadowLooper.idleMainLooper();
        View page = activity.mFragments.get(0).getView();

        IBarDataSet bars = chart(page).getData().getDataSetByIndex(0);
        assertEquals(1, bars.getEntryCount());
        // With no hourly steps, the 3000 day total becomes a bar at the row's hour, 14.
        assertBar(bars.getEntryForIndex(0), 14, 3000);
        assertEquals(14f, chart(page).getHighlighted()[0].getX(), 0f);
        assertEquals("3000 steps", analysis(page, 0));
    }

    @Test
    public void dayAnalysisKeepsItsRowsAfterItsPageIsRebuilt() {
        SharedPreUtil.savePre(context, "USER", "WATCH", "1");
        StepCountActivityUI3 activity = open();
        // Visiting page 3 and coming back makes page 0 rebuild its view; no rows are written, yet
        // the analysis keeps its two rows.
        activity.mViewPager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        activity.mViewPager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        View page = activity.mFragments.get(0).getView();
        assertEquals(2, ((ListView) page.findViewById(R.id.lv_analysis)).getAdapter().getCount());
    }

    @Test
    public void weekBarsAreDaysWithAverageOverSevenAndGoalDays() {
        SharedPreUtil.savePre(context, "USER", "WATCH", "1");
        StepCountActivityUI3 activity = open();
        Calendar monday = Calendar.getInstance();
        // Days since Monday, with Sunday 1 to Saturday 7: Monday 2 gives 0 and Sunday 1 gives 6.
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        String first = Utils.setSimpleDateFormat("yyyy-MM-dd").format(monday.getTime());
        monday.add(Calendar.DAY_OF_MONTH, 2);
        String third = Utils.setSimpleDateFormat("yyyy-MM-dd").format(monday.getTime());
        // The rows go in after the screen is open, and the week page loads them when it is
        // selected.
        run(first, "08:00:00", "3000", null);
        run(first, "09:00:00", "3000", null);
        run(third, "10:00:00", "2000", null);

        activity.mViewPager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        View page = activity.mFragments.get(1).getView();

        IBarDataSet bars = chart(page).getData().getDataSetByIndex(0);
        assertEquals(2, bars.getEntryCount());
        // Monday's two rows make one 6000 bar at x 0, and Wednesday sits at x 2.
        assertBar(bars.getEntryForIndex(0), 0, 6000);
        assertBar(bars.getEntryForIndex(1), 2, 2000);
        assertEquals("8000 steps", analysis(page, 0));
        // 8000 over seven days is 1142.86, shown as 1142.
        assertEquals("1142 steps", analysis(page, 1));
        // Only one of the two days counts toward the goal, and this test writes no goal.
        assertEquals("1 days", analysis(page, 2));
    }

    @Test
    public void aNewPedometerEventAsksTheConnectedWatchForTodaysSteps() {
        // Its MAC matches the bound watch; it records each frame it receives, which getReceived
        // reads back.
        StandInWatch watch = new StandInWatch("Watch7", MAC, 2);
        watch.powerOn();
        SharedPreUtil.savePre(context, "USER", "WATCH", "2");
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        ShadowLooper.idleMainLooper();
        // The sticky event is posted before the screen opens, so it is delivered when the screen
        // registers.
        EventBus.getDefault().postSticky(new MessageEvent.PedometerData());
        try {
            open();
            ShadowLooper.idleMainLooper();
            // Back on the screen with the same event: no second request.
            screen.pause().resume();
            ShadowLooper.idleMainLooper();

            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            // The division drops any milliseconds left on the Calendar.
            long seconds = midnight.getTimeInMillis() / 1000;
            // The four bytes are the seconds in big-endian order, shifted by 24, 16, 8 and 0, with
            // each cast keeping the low eight bits.
            byte[] request = new L2Bean().L2Pack(L2Send.CMD_SYNC, L2Send.KEY_SYNC_STEP_HISTORY,
                    new byte[]{(byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds});
            int requests = 0;
            for (byte[] frame : watch.getReceived()) {
                requests += Arrays.equals(request, frame) ? 1 : 0;
            }
            // Exactly one matching frame, despite the pause and resume.
            assertEquals(1, requests);
        } finally {
            // Sticky events, the service and the watch are undone even when an assertion fails, so
            // none of them reaches later tests.
            EventBus.getDefault().removeAllStickyEvents();
            service.destroy();
            watch.powerOff();
        }
    }

    private StepCountActivityUI3 open() {
        screen = Robolectric.buildActivity(StepCountActivityUI3.class).setup();
        return screen.get();
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return Utils.setSimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private void run(String date, String hour, String step, String dayStep) {
        // The fixed values in the other columns are the same for every row.
        DBHelper.getInstance(context).getRunDao().insert(new RunData(null, MAC, date, hour,
                date + " " + hour, step, "1.5", "0.02", dayStep, "160", "3.1"));
    }

    private static BarChart chart(View page) {
        return page.findViewById(R.id.chart_step_report);
    }

    private static void assertBar(Entry entry, float x, float steps) {
        assertEquals(x, entry.getX(), 0f);
        assertEquals(steps, entry.getY(), 0f);
    }

    private static String analysis(View page, int row) {
        ListView list = page.findViewById(R.id.lv_analysis);
        View item = list.getAdapter().getView(row, null, list);
        return ((TextView) item.findViewById(R.id.tv_value)).getText().toString();
    }
}
