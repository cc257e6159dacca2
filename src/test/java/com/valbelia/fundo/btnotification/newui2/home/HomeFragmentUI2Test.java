package com.valbelia.fundo.btnotification.newui2.home;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrinor.bluetoothgyl.L2Send;
import com.pelrinor.weloopbtsmartdevice.activity.UnitSettingActivity;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Bloodpressure;
import com.pelrinor.weloopbtsmartdevice.data.greendao.HearData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Oxygen;
import com.pelrinor.weloopbtsmartdevice.data.greendao.RunData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.SleepData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Stress;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Temperature;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valbelia.bluetooth.StandInWatch;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.home.HomeActivity;
import com.valbelia.fundo.btnotification.newui2.menstrual.MenstrualCalculate;
import com.valbelia.fundo.btnotification.newui3.step.StepCountActivityUI3;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeFragmentUI2Test {
    private static final String MAC = "AA:BB:CC:DD:EE:07";
    /**
     * Data stored under this MAC belongs to another watch and must never reach the cards.
     */
    private static final String OTHER = "AA:BB:CC:DD:EE:08";
    private static final long HOUR = 3600000L;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A fixed locale keeps the dates in the plain yyyy-MM-dd form that rows are stored and queried
     * with.
     */
    private final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private ServiceController<MainService> service;
    private StandInWatch watch;
    private HomeActivity activity;

    @Before
    public void setUp() {
        EventBus.getDefault().removeAllStickyEvents();
        SharedPreUtil.savePre(app, "USER", "MAC", MAC);
        SharedPreUtil.savePre(app, "USER", "WATCH", "1");
    }

    @After
    public void tearDown() {
        // Every test creates the service, through open() or directly, so it is never null here.
        service.destroy();
        if (watch != null) {
            watch.powerOff();
        }
        // These flags are static and persist across tests, so each is reset to avoid adding cards
        // to the next test.
        MainService.SLEEP = MainService.BLOOD_PRESSURE = MainService.BLOOD_OXYGEN = MainService.STRESS
                = MainService.BODYTEMPERATURE = MainService.MENSTRUAL_CYCLE = false;
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Starts the service (which tells the screens a watch is bound) and opens the main screen. */
    private void open() {
        service = Robolectric.buildService(MainService.class).create();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
    }

    private void idle() {
        // Runs main-looper work due within the next 100 ms of virtual time.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The card text once the background queries have set it (or what it shows after 5 s). */
    private String shown(int id, String expected) {
        String text = null;
        // At most 100 rounds of 100 ms of looper time plus 50 ms of real sleep, which lets
        // background database threads finish.
        for (int i = 0; i < 100; i++) {
            idle();
            View view = activity.findViewById(id);
            // Null when the card's view is absent, that is, when the card is not shown.
            text = view == null ? null : ((TextView) view).getText().toString();
            if (expected.equals(text)) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }
        // Returns the last text seen even without a match, so assertEquals reports what the card
        // actually showed.
        return text;
    }

    private int cardCount() {
        idle();
        // The adapter's count is the number of cards the screen built.
        return ((RecyclerView) activity.findViewById(R.id.rv_home_list)).getAdapter().getItemCount();
    }

    @Test
    public void cardsShowTheLatestValuesOfTheBoundWatch() {
        DBHelper db = DBHelper.getInstance(app);
        long now = System.currentTimeMillis();
        String today = ymd.format(new Date(now));
        String yesterday = ymd.format(new Date(now - 24 * HOUR));
        db.getRunDao().insert(new RunData(null, MAC, today, "08:00:00", "b1", "1200", "50", "0.8", null, null, null));
        db.getRunDao().insert(new RunData(null, MAC, today, "09:00:00", "b2", "800", "30", "0.5", null, null, null));
        // OTHER's larger step count is left out: only 1200 + 800 = 2000 from MAC is expected.
        db.getRunDao().insert(new RunData(null, OTHER, today, "09:00:00", "b3", "9000", "300", "6", null, null, null));
        // Two sleep rows of 3 600 000 ms and 1 800 000 ms add up to 1.5 h, shown as "1h 30min".
        db.getSleepDao().insert(new SleepData(null, MAC, null, yesterday + " 22:00:00", yesterday + " 23:00:00", "3600000", yesterday, null, null, null, "1"));
        db.getSleepDao().insert(new SleepData(null, MAC, null, yesterday + " 23:00:00", yesterday + " 23:30:00", "1800000", yesterday, null, null, null, "2"));
        db.getHearDao().insert(new HearData(null, MAC, today, null, new Date(now - 2 * HOUR), null, "70", 0));
        db.getHearDao().insert(new HearData(null, MAC, today, null, new Date(now - HOUR), null, "72", 0));
        // OTHER's half-hour-old 99 is newer, yet the card must show MAC's latest value, 72.
        db.getHearDao().insert(new HearData(null, OTHER, today, null, new Date(now - HOUR / 2), null, "99", 0));
        db.getBloodpressureDao().insert(new Bloodpressure(null, MAC, yesterday, "08:00:00", "110", "70"));
        // The later reading of the day, at 20:00, supplies both numbers, 125 over 82.
        db.getBloodpressureDao().insert(new Bloodpressure(null, MAC, yesterday, "20:00:00", "125", "82"));
        db.getOxygenDao().insert(new Oxygen(null, MAC, yesterday, "20:00:00", "97"));
        byte[] raw = new byte[48];
        // Two non-zero readings in the stress array; the card is expected to show 55, the one
        // stored later.
        raw[10] = 40;
        raw[20] = 55;
        db.getStressDao().insert(new Stress(null, MAC, today, new Date(now - HOUR), raw));
        db.getTemperatureDao().insert(new Temperature(null, MAC, today, new Date(now - HOUR), null, 1, 36.6, 33.0));
        // Set before open(), so the screen builds these cards as it is created.
        MainService.SLEEP = MainService.BLOOD_PRESSURE = MainService.BLOOD_OXYGEN = MainService.STRESS
                = MainService.BODYTEMPERATURE = true;

        open();

        assertEquals("2000", shown(R.id.tv_step, "2000"));
        assertEquals("5000", shown(R.id.tv_goal_step, "5000"));
        assertEquals("1h 30min", shown(R.id.tv_total_sleep_time, "1h 30min"));
        assertEquals("72", shown(R.id.tv_heart_rate, "72"));
        assertEquals("125", shown(R.id.tv_high_blood_pressure, "125"));
        assertEquals("82", shown(R.id.tv_low_blood_pressure, "82"));
        assertEquals("97", shown(R.id.tv_oxygen, "97"));
        assertEquals("55", shown(R.id.tv_stress, "55"));
        assertEquals("36.6", shown(R.id.tv_temperature, "36.6"));
        assertEquals("℃", shown(R.id.tv_temperature_unit, "℃"));
    }

    @Test
    public void cardsFollowTheWatchFeaturesAndShowNoValueWithoutData() {
        open();
        // With no feature flags set, only the steps and heart-rate cards exist.
        assertEquals(2, cardCount()); // steps and heart rate only
        assertEquals("--", shown(R.id.tv_heart_rate, "--"));
        assertEquals("0", shown(R.id.tv_step, "0"));

        MainService.BLOOD_OXYGEN = MainService.SLEEP = MainService.BODYTEMPERATURE = true;
        // Tells the screen the watch features changed; three flags raise the card count from 2 to
        // 5.
        EventBus.getDefault().post(new MessageEvent.DeviceAdaptiveInfo());
        assertEquals(5, cardCount());
        assertEquals("--", shown(R.id.tv_oxygen, "--"));
        assertEquals("0h 0min", shown(R.id.tv_total_sleep_time, "0h 0min"));
        // A unit change keeps an empty temperature card empty
        SharedPreUtil.savePre(app, "USER", "UNIT_TEMPERATURE", "NO");
        EventBus.getDefault().post(new MessageEvent.MeasurementUnit());
        assertEquals("--", shown(R.id.tv_temperature, "--"));
        assertEquals("℉", shown(R.id.tv_temperature_unit, "℉"));
    }

    @Test
    public void fahrenheitChosenInTheUnitsScreenShowsOnTheTemperatureCard() {
        DBHelper.getInstance(app).getTemperatureDao().insert(new Temperature(null, MAC,
                ymd.format(new Date()), new Date(System.currentTimeMillis() - HOUR), null, 1, 36.6, 33.0));
        MainService.BODYTEMPERATURE = true;
        open();
        assertEquals("36.6", shown(R.id.tv_temperature, "36.6"));

        UnitSettingActivity units = Robolectric.buildActivity(UnitSettingActivity.class).setup().get();
        assertTrue(((RadioButton) units.findViewById(R.id.rb_celsius)).isChecked());
        // Choosing Fahrenheit saves "NO", and the home card follows without being reopened.
        units.findViewById(R.id.rb_fahrenheit).performClick();

        assertEquals("NO", SharedPreUtil.readPre(app, "USER", "UNIT_TEMPERATURE"));
        // 36.6 °C × 9 / 5 + 32 = 97.88, shown rounded to 97.9.
        assertEquals("97.9", shown(R.id.tv_temperature, "97.9"));
        assertEquals("℉", shown(R.id.tv_temperature_unit, "℉"));
    }

    @Test
    public void menstrualCardShowsTodaysPhaseOfTheSavedCycle() {
        // The menstrual card is only part of the list when this flag is set.
        SharedPreUtil.savePre(app, "USER", "SEX", "1");
        MainService.MENSTRUAL_CYCLE = true;
        // Last period began 10 days ago: with a 28-day cycle today is a fertile day
        app.getSharedPreferences(MenstrualCalculate.NAME_PERIOD, Context.MODE_PRIVATE).edit()
                .putString(MenstrualCalculate.PERIOD_START, ymd.format(new Date(System.currentTimeMillis() - 10 * 24 * HOUR)))
                .putInt(MenstrualCalculate.PERIOD_DAYS, 5).putInt(MenstrualCalculate.PERIOD_CYCLE, 28)
                .putBoolean(MenstrualCalculate.IS_PERIOD_FIRST_SET, false).commit();

        open();

        assertEquals("Fertile days", shown(R.id.tv_period_type, "Fertile days"));
        // A 28-day cycle that began 10 days ago leaves 28 − 10 = 18 days until the next period.
        assertEquals("Next period in 18 days", shown(R.id.tv_period_reminder, "Next period in 18 days"));
    }

    @Test
    public void tappingTheStepCardOpensTheStepReport() {
        open();
        // Waits for the step card to be filled before the list is used.
        shown(R.id.tv_step, "0");
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);

        RecyclerView list = activity.findViewById(R.id.rv_home_list);
        // Position 0 is the step card.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(StepCountActivityUI3.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullingDownSyncsTheConnectedWatch() {
        SharedPreUtil.savePre(app, "USER", "WATCH", "2");
        watch = new StandInWatch("W", MAC, 2);
        watch.powerOn();
        open();
        // Frames the watch received while connecting are counted out, so only frames sent after
        // the pull are checked.
        int before = watch.getReceived().size();

        ((SmartRefreshLayout) activity.findViewById(R.id.refresh_layout)).autoRefresh();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The refresh must send the sync-data request frame: 0xAB, the sync command, the sync-data
        // key, then two zero bytes.
        assertTrue(watch.getReceived().subList(before, watch.getReceived().size()).stream().anyMatch(frame ->
                Arrays.equals(frame, new byte[]{(byte) 0xAB, L2Send.CMD_SYNC, L2Send.KEY_SYNC_DATA, 0, 0})));
    }

    @Test
    public void aSyncedBodyOnlyTemperatureShowsOnTheCard() {
        SharedPreUtil.savePre(app, "USER", "WATCH", "2");
        watch = new StandInWatch("W", MAC, 2);
        // The watch advertises body temperature and holds one reading from an hour ago.
        watch.addFeatures("BODYTEMPERATURE");
        watch.addRecord("TEMP", System.currentTimeMillis() - HOUR, "36.7");
        watch.powerOn();
        open();

        // Forces a sync, which brings the watch's 36.7 reading into storage and then onto the
        // card.
        MainService.syncData(true);
        assertEquals("36.7", shown(R.id.tv_temperature, "36.7"));
    }

    @Test
    public void theDateChangeRequeriesTheStepCard() {
        open();
        assertEquals("0", shown(R.id.tv_step, "0"));
        // Inserted after the card showed 0, so only a fresh query can pick it up.
        DBHelper.getInstance(app).getRunDao().insert(new RunData(null, MAC, ymd.format(new Date()), "08:00:00", "b1", "900", "40", "0.6", null, null, null));

        // The date-change broadcast makes the screen query the step card again.
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_DATE_CHANGED));
        assertEquals("900", shown(R.id.tv_step, "900"));
    }

    @Test
    public void aRecreatedMainScreenShowsOnePage() {
        service = Robolectric.buildService(MainService.class).create();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        home.recreate();
        idle();
        int pages = 0, shown = 0;
        // Counts the fragments placed in the main content container and how many of them are
        // visible.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_content) {
                pages++;
                shown += f.isHidden() ? 0 : 1;
            }
        }
        // Destroyed before the assertions, so the activity is torn down even when one of them
        // fails.
        home.destroy();
        // Recreating must restore the one page rather than add a second.
        assertEquals(1, pages);
        assertEquals(1, shown);
    }
}
