package com.pelrinor.weloopbtsmartdevice.main;

import android.content.Context;
import android.widget.TextView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A sync stores what the watch measured; its live step count reaches the home's step card. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    private static final String MAC = "C0:11:22:33:44:55";
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInWatch watch;
    private ServiceController<MainService> service;
    private DBHelper db;

    private void bind(int type) {
        EventBus.getDefault().removeAllStickyEvents();
        watch = new StandInWatch("Watch7", MAC, type);
        watch.powerOn();
        SharedPreUtil.savePre(app, "USER", "MAC", MAC);
        SharedPreUtil.savePre(app, "USER", "WATCH", "" + type);
        db = DBHelper.getInstance(app);
    }

    private void record(String kind, String time, String... values) throws Exception {
        watch.addRecord(kind, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(time).getTime(), values);
    }

    private void sync() {
        service = Robolectric.buildService(MainService.class).create();
        ShadowLooper.idleMainLooper();
        MainService.syncData(true);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        service.destroy();
        watch.powerOff();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void syncStoresEveryKindOfRecordForTheBoundWatch() throws Exception {
        bind(2);
        record("STEP", "2024-03-12 09:00", "1200", "50.5", "0.8");
        record("SLEEP", "2024-03-11 23:00", "90", "2");
        record("HEART", "2024-03-12 08:00", "72");
        record("OXYGEN", "2024-03-12 08:10", "97");
        record("BP", "2024-03-12 08:20", "121", "79");
        record("STRESS", "2024-03-12 10:15", "40");
        record("TEMP", "2024-03-12 11:00", "36.6", "33.1");
        sync();

        assertFalse(MainService.isDataSyncing());
        RunData run = db.getRunDao().queryBuilder().where(RunDataDao.Properties.Mac.eq(MAC))
                .where(RunDataDao.Properties.Date.eq("2024-03-12")).orderAsc(RunDataDao.Properties.BinTime).list().get(0);
        assertEquals("09:00:00 1200 50.5 0.8", run.getHour() + " " + run.getStep() + " " + run.getCalorie() + " " + run.getDistance());
        Calendar night = Calendar.getInstance();
        night.set(2024, Calendar.MARCH, 12);
        List<SleepData> sleeps = SleepStatisticsFragmentUI3.getOneDayData(app, db, night);
        assertEquals("2024-03-11 23:00:00 2024-03-12 00:30:00 5400000 2", sleeps.get(0).getStarttimes() + " "
                + sleeps.get(0).getEndTime() + " " + sleeps.get(0).getSleepmillisecond() + " " + sleeps.get(0).getSleeptype());
        assertEquals("72", db.getHearDao().queryBuilder().where(HearDataDao.Properties.Date.between("2024-03-10", "2024-03-12"))
                .orderDesc(HearDataDao.Properties.Time).where(HearDataDao.Properties.Mac.eq(MAC)).list().get(0).getHeartbeat());
        assertEquals("97", db.getOxygenDao().queryBuilder().where(OxygenDao.Properties.Mac.eq(MAC))
                .orderDesc(OxygenDao.Properties.Date, OxygenDao.Properties.Hour).limit(1).list().get(0).getOxygen());
        assertEquals("08:20:00", db.getBloodpressureDao().queryBuilder().where(BloodpressureDao.Properties.Mac.eq(MAC),
                BloodpressureDao.Properties.HeightBlood.eq("121"), BloodpressureDao.Properties.MinBlood.eq("79")).list().get(0).getHour());
        byte[] stress = db.getStressDao().queryBuilder().where(StressDao.Properties.StressDate.eq("2024-03-12"))
                .where(StressDao.Properties.Mac.eq(MAC)).list().get(0).getStressRaw();
        assertEquals(48, stress.length);
        assertEquals(40, stress[20]);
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
        assertEquals("1500", days.get(0).getDayStep());
        assertEquals(2, db.getRunDao().queryBuilder().where(RunDataDao.Properties.Step.notEq("0")).count());
    }

    @Test
    public void liveAndSyncedStepsReachTheHomeStepCard() {
        bind(2);
        service = Robolectric.buildService(MainService.class).create();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        watch.walk(1500);
        assertEquals("1500", shown(home, "1500"));

        // A sync bringing more of today's steps than the live count shows those
        watch.addRecord("STEP", System.currentTimeMillis(), "2100");
        MainService.syncData(true);
        assertEquals("2100", shown(home, "2100"));
    }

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
}
