/*
 * Robolectric tests that bind a StandInWatch of a chosen type, queue dated records on it, start
 * MainService and call syncData, then read the results back from the DBHelper tables and from the
 * screens that show them. bind must run first in every test, because it creates the watch and
 * stores the binding that the service reads when it connects. record only queues data on the
 * watch, and sync then creates the service and runs the transfer on the main looper. Type 1 is the
 * FunDo protocol, 2 the L2 frame protocol and 3 the MediaTek text protocol, as the other tests'
 * frames show. tearDown destroys the service and powers the watch off, so each test must create
 * both.
 */
package com.pelrinor.weloopbtsmartdevice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrinor.weloopbtsmartdevice.data.greendao.RunData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.SleepData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.BloodpressureDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.HearDataDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.OxygenDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.RunDataDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.StressDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.TemperatureDao;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.bluetooth.StandInWatch;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.home.HomeActivity;
import com.valbelia.fundo.btnotification.newui2.ecg.HeartEnterCheckActivityUI2;
import com.valbelia.fundo.btnotification.newui3.bp.BloodPressureListActivityUI3;
import com.valbelia.fundo.btnotification.newui3.heart.HeartReportActivityUI3;
import com.valbelia.fundo.btnotification.newui3.oxygen.OxygenListActivityUI3;
import com.valbelia.fundo.btnotification.newui3.sleep.SleepStatisticsFragmentUI3;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A sync stores what the watch measured; its live step count reaches the home's step card. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    /**
     * Every DAO query below filters on this address, so rows stored for any other device would not
     * match.
     */
    private static final String MAC = "C0:11:22:33:44:55";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * watch, service and db are set by bind and sync and are then shared by the assertions and by
     * tearDown.
     */
    private StandInWatch watch;
    private ServiceController<MainService> service;
    private DBHelper db;

    /**
     * Clears sticky events first, so an earlier test's connectivity or device state can't reach
     * this test's service.
     */
    private void bind(int type) {
        EventBus.getDefault().removeAllStickyEvents();
        // Resets the static DoubleTapGuard, so it carries no state over from an earlier test in
        // the same JVM.
        com.valbelia.utils.DoubleTapGuard.reset();
        watch = new StandInWatch("Watch7", MAC, type);
        watch.powerOn();
        // The MAC and the WATCH type are stored under the "USER" preferences, which is what marks
        // the device as bound; the type is stored as text.
        SharedPreUtil.savePre(app, "USER", "MAC", MAC);
        SharedPreUtil.savePre(app, "USER", "WATCH", "" + type);
        db = DBHelper.getInstance(app);
    }

    /**
     * The time is parsed in the default time zone as epoch milliseconds, and a malformed time
     * throws ParseException. The values stay strings and their meaning depends on the kind, as the
     * assertions show.
     */
    private void record(String kind, String time, String... values) throws Exception {
        watch.addRecord(kind, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(time).getTime(), values);
    }

    /**
     * The first idle lets the service finish connecting before syncData runs, and the second idle
     * runs the transfer and the database writes it posts to the main looper.
     */
    private void sync() {
        service = Robolectric.buildService(MainService.class).create();
        ShadowLooper.idleMainLooper();
        MainService.syncData(true);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // Two tests swap the Rx schedulers for trampoline, so the reset keeps that change from
        // leaking into later tests.
        RxJavaPlugins.reset();
        service.destroy();
        watch.powerOff();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void syncStoresEveryKindOfRecordForTheBoundWatch() throws Exception {
        bind(2);
        // STEP values are steps, calories and distance, in the order that the assertion below
        // concatenates them.
        record("STEP", "2024-03-12 09:00", "1200", "50.5", "0.8");
        // SLEEP values are minutes and a sleep type: 90 minutes from 23:00 ends at 00:30 the next
        // day and lasts 90 × 60 × 1000 = 5400000 ms.
        record("SLEEP", "2024-03-11 23:00", "90", "2");
        record("HEART", "2024-03-12 08:00", "72");
        record("OXYGEN", "2024-03-12 08:10", "97");
        record("BP", "2024-03-12 08:20", "121", "79");
        record("STRESS", "2024-03-12 10:15", "40");
        record("TEMP", "2024-03-12 11:00", "36.6", "33.1");
        sync();

        assertFalse(MainService.isDataSyncing());
        // Sorting by BinTime makes get(0) the earliest entry of that day, which here is the 09:00
        // one.
        RunData run = db.getRunDao().queryBuilder().where(RunDataDao.Properties.Mac.eq(MAC))
                .where(RunDataDao.Properties.Date.eq("2024-03-12")).orderAsc(RunDataDao.Properties.BinTime).list().get(0);
        assertEquals("09:00:00 1200 50.5 0.8", run.getHour() + " " + run.getStep() + " " + run.getCalorie() + " " + run.getDistance());
        Calendar night = Calendar.getInstance();
        // Calendar.set changes only year, month and day, so the current time of day remains. The
        // night starting at 23:00 on the previous day belongs to this day.
        night.set(2024, Calendar.MARCH, 12);
        List<SleepData> sleeps = SleepStatisticsFragmentUI3.getOneDayData(app, db, night);
        assertEquals("2024-03-11 23:00:00 2024-03-12 00:30:00 5400000 2", sleeps.get(0).getStarttimes() + " "
                + sleeps.get(0).getEndTime() + " " + sleeps.get(0).getSleepmillisecond() + " " + sleeps.get(0).getSleeptype());
        // The date range ends on the record's day, and sorting newest first makes get(0) the
        // latest heart reading in the range.
        assertEquals("72", db.getHearDao().queryBuilder().where(HearDataDao.Properties.Date.between("2024-03-10", "2024-03-12"))
                .orderDesc(HearDataDao.Properties.Time).where(HearDataDao.Properties.Mac.eq(MAC)).list().get(0).getHeartbeat());
        assertEquals("97", db.getOxygenDao().queryBuilder().where(OxygenDao.Properties.Mac.eq(MAC))
                .orderDesc(OxygenDao.Properties.Date, OxygenDao.Properties.Hour).limit(1).list().get(0).getOxygen());
        assertEquals("08:20:00", db.getBloodpressureDao().queryBuilder().where(BloodpressureDao.Properties.Mac.eq(MAC),
                BloodpressureDao.Properties.HeightBlood.eq("121"), BloodpressureDao.Properties.MinBlood.eq("79")).list().get(0).getHour());
        byte[] stress = db.getStressDao().queryBuilder().where(StressDao.Properties.StressDate.eq("2024-03-12"))
                .where(StressDao.Properties.Mac.eq(MAC)).list().get(0).getStressRaw();
        // 48 bytes with the 40 at index 20 fits one slot per half hour of the day, where 10:15
        // falls in slot 10 × 2 = 20.
        assertEquals(48, stress.length);
        assertEquals(40, stress[20]);
        // The first TEMP value is read back as the body temperature under MeasureMode 1, and the
        // 0.001 tolerance absorbs float rounding.
        assertEquals(36.6, db.getTemperatureDao().queryBuilder().where(TemperatureDao.Properties.Mac.eq(MAC))
                .where(TemperatureDao.Properties.MeasureMode.eq(1)).where(TemperatureDao.Properties.Date.eq("2024-03-12"))
                .list().get(0).getBodyTemperature(), 0.001);
    }

    @Test
    public void mediaTekSyncKeepsTheDayTotalRow() throws Exception {
        bind(3);
        record("STEP", "2024-03-12 09:00", "1200");
        record("STEP", "2024-03-12 10:00", "300");
        sync();

        assertFalse(MainService.isDataSyncing());
        List<RunData> days = db.getRunDao().queryBuilder().where(RunDataDao.Properties.Mac.eq(MAC))
                .where(RunDataDao.Properties.Date.eq("2024-03-12")).where(RunDataDao.Properties.Step.eq("0")).list();
        assertEquals(1, days.size());
        // The day total is the sum of the hourly counts: 1200 + 300 = 1500.
        assertEquals("1500", days.get(0).getDayStep());
        // This count has no MAC or date filter, so it covers the whole table, and that is only 2
        // because the test data holds no other step rows.
        assertEquals(2, db.getRunDao().queryBuilder().where(RunDataDao.Properties.Step.notEq("0")).count());
    }

    @Test
    public void liveAndSyncedStepsReachTheHomeStepCard() {
        bind(2);
        // The service and the home screen are both running before any steps arrive, so the card
        // must update from live data and not only on its first load.
        service = Robolectric.buildService(MainService.class).create();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // walk reports a live step count, which must reach the card without any sync.
        watch.walk(1500);
        assertEquals("1500", shown(home, "1500"));

        // A sync bringing more of today's steps than the live count shows those
        watch.addRecord("STEP", System.currentTimeMillis(), "2100");
        // The synced total for today (2100) is larger than the live 1500, so the card must switch
        // to 2100.
        MainService.syncData(true);
        assertEquals("2100", shown(home, "2100"));
    }

    /**
     * Polls the step card up to 100 times. Each pass advances the main looper by 1.1 s of virtual
     * time and then sleeps 50 ms of real time, so work on other threads can post back. It returns
     * the last text it saw even without a match, so assertEquals reports the value actually shown.
     */
    private static String shown(HomeActivity home, String expected) {
        String text = null;
        for (int i = 0; i < 100 && !expected.equals(text); i++) {
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            text = ((TextView) home.findViewById(R.id.tv_step)).getText().toString();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }
        return text;
    }

    /** Taps the view and starts the screen it opens, with the intent the app started it with. */
    private static <T extends Activity> T tap(Activity activity, View view) {
        view.performClick();
        // getNextStartedActivity returns the intent recorded by the click, or null if the click
        // started nothing, in which case getComponent fails with a NullPointerException.
        Intent next = shadowOf(activity).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
            // Building the screen with the same intent passes on the extras that the tapped screen
            // put in it.
            T started = Robolectric.buildActivity(screen, next).setup().get();
            ShadowLooper.idleMainLooper();
            return started;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void funDoSyncFillsTheHrvReportAndTheEcgHistory() throws Exception {
        // Work scheduled on Schedulers.single runs at once on the test thread, so the HRV and ECG
        // data is ready before the screens read it. tearDown resets this.
        RxJavaPlugins.setSingleSchedulerHandler(s -> Schedulers.trampoline());
        bind(1);
        // Records are dated today because the report and history screens open on the current day.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new java.util.Date());
        record("HRV", today + " 08:10", "48");
        // The two HRV values give the range "48~61 ms" (lowest~highest), and 61 from 09:20 is the
        // most recent value.
        record("HRV", today + " 09:20", "61");
        // ECG records carry only a time, with no values.
        record("ECG", today + " 07:05");
        record("ECG", today + " 10:15");
        sync();

        HeartReportActivityUI3 heart = Robolectric.buildActivity(HeartReportActivityUI3.class).setup().get();
        Activity hrv = tap(heart, heart.findViewById(R.id.ll_right));
        assertEquals("48~61 ms", ((TextView) hrv.findViewById(R.id.tv_heart_rate_variability_range)).getText().toString());
        assertEquals("61 ms", ((TextView) hrv.findViewById(R.id.tv_recent_heart_rate_variability)).getText().toString());

        HeartEnterCheckActivityUI2 ecg = Robolectric.buildActivity(HeartEnterCheckActivityUI2.class).setup().get();
        Activity history = tap(ecg, ecg.findViewById(R.id.ll_right));
        RecyclerView rows = history.findViewById(R.id.rv_history);
        assertEquals(2, rows.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out, and without
        // this getChildAt(0) would be null.
        rows.measure(0, 0);
        rows.layout(0, 0, 720, 1000);
        // The first row is 10:15, so the history lists the newest record first.
        assertEquals("10:15:00", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        // Lets one second of main-looper time pass before the next tap on the history screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity detail = tap(history, rows.getChildAt(0));
        // The detail screen shows the full date and time of the tapped record.
        assertEquals(today + " 10:15:00", ((TextView) detail.findViewById(R.id.tv_ecg_time)).getText().toString());
    }

    @Test
    public void theEcgHistoryAsksAnL2WatchForItsRecords() throws Exception {
        bind(2);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new java.util.Date());
        record("ECG", today + " 07:05");
        sync();
        // Zero local rows after the sync shows that the row counted below comes from the watch
        // when the screen opens.
        assertEquals(0, com.pelrinor.weloopbtsmartdevice.util.Utils.getEcgList(today).size());

        HeartEnterCheckActivityUI2 ecg = Robolectric.buildActivity(HeartEnterCheckActivityUI2.class).setup().get();
        Activity history = tap(ecg, ecg.findViewById(R.id.ll_right));
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.rv_history)).getAdapter().getItemCount());
    }

    @Test
    public void syncedOxygenAndBloodPressureReachTheirOpenLists() {
        // Work on the io scheduler runs inline, so the lists' database reads finish within the
        // looper idle below.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        bind(2);
        service = Robolectric.buildService(MainService.class).create();
        // Both lists are open before the sync, so each must refresh when new data arrives and not
        // only when it is created.
        OxygenListActivityUI3 oxygen = Robolectric.buildActivity(OxygenListActivityUI3.class).setup().get();
        BloodPressureListActivityUI3 bp = Robolectric.buildActivity(BloodPressureListActivityUI3.class).setup().get();
        ShadowLooper.idleMainLooper();

        watch.addRecord("OXYGEN", System.currentTimeMillis(), "96");
        watch.addRecord("BP", System.currentTimeMillis(), "118", "77");
        MainService.syncData(true);
        ShadowLooper.idleMainLooper();

        assertEquals(1, ((ListView) oxygen.findViewById(R.id.lv_oxygen)).getAdapter().getCount());
        assertEquals(1, ((ListView) bp.findViewById(R.id.lv_blood_pressure)).getAdapter().getCount());
    }

    @Test
    public void mediaTekLiveStepsReachTheHomeStepCard() {
        bind(3);
        // The record is queued before the service starts, so the sync on connecting delivers 1200
        // as today's count.
        watch.addRecord("STEP", System.currentTimeMillis(), "1200");
        service = Robolectric.buildService(MainService.class).create();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("1200", shown(home, "1200"));

        // The live report is the day's count: the synced 1200 and the 300 walked since
        watch.walk(300);
        assertEquals("1500", shown(home, "1500"));
    }
}
