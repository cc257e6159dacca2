/*
 * Tests of the blood pressure list and calibration screens. The list reads Bloodpressure rows for
 * the MAC saved under "USER", shows the newest day's readings and offers calibration when
 * MainService.BPCORRECTION is set. The calibration screen refuses a diastolic value that is not
 * below the systolic one, saves accepted values under "BP_CORRECTION" and sends them to the watch
 * bound by bind, in a form that depends on the watch type. RxJava's io scheduler is made to run
 * work at once, so database loads finish within the test's own steps.
 */
package com.valbelia.fundo.btnotification.newui3.bp;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrinor.bluetoothgyl.L2Bean;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Bloodpressure;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.bluetooth.StandInWatch;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.view.RuleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BloodPressureListActivityUI3Test {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInWatch watch;
    private ServiceController<MainService> service;

    @Before
    public void setUp() {
        // Work scheduled on io then runs on the calling thread instead of a pool; tearDown
        // restores the default.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The MAC is saved before any screen opens, as both screens work on the bound watch's
        // data.
        SharedPreUtil.savePre(app, "USER", "MAC", MAC);
        com.valbelia.utils.DoubleTapGuard.reset();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // BPCORRECTION is static, so it is cleared here; otherwise it would carry into later
        // tests.
        MainService.BPCORRECTION = false;
        if (service != null) {
            service.destroy();
            watch.powerOff();
        }
    }

    /**
     * Powers on a stand-in watch of this type, binds it as the link screen would and starts the
     * service, which connects to it.
     */
    private void bind(int watchType) {
        // Rebinding first stops the earlier service and powers off the earlier watch, so only one
        // of each runs at a time.
        if (service != null) {
            service.destroy();
            watch.powerOff();
        }
        watch = new StandInWatch("W", MAC, watchType);
        watch.powerOn();
        // The "WATCH" preference gives the watch type, which decides the calibration frame's form.
        SharedPreUtil.savePre(app, "USER", "WATCH", String.valueOf(watchType));
        service = Robolectric.buildService(MainService.class).create();
        ShadowLooper.idleMainLooper();
    }

    /** Presses OK and returns the frames the watch got for it. */
    private List<byte[]> calibrate(BloodPressureCalibrationActivityUI3 activity) {
        // Counting the frames first lets the sublist hold only those sent after OK is pressed.
        int before = watch.getReceived().size();
        activity.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        return watch.getReceived().subList(before, watch.getReceived().size());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheNewestDayOfTheBoundWatchAndOffersCalibration() {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        DBHelper db = DBHelper.getInstance(app);
        // Two rows belong to the bound MAC; the third, with a different MAC, must stay out of the
        // list.
        db.getBloodpressureDao().insert(new Bloodpressure(null, MAC, day, "07:30:00", "118", "76"));
        db.getBloodpressureDao().insert(new Bloodpressure(null, MAC, day, "19:05:00", "125", "82"));
        db.getBloodpressureDao().insert(new Bloodpressure(null, "AA:BB:CC:DD:EE:02", day, "20:00:00", "150", "95"));
        // With this flag set the list screen shows its calibration button.
        MainService.BPCORRECTION = true;

        BloodPressureListActivityUI3 activity = Robolectric.buildActivity(BloodPressureListActivityUI3.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.lv_blood_pressure);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The newest reading comes first, with its date shown as dd-MM and its time without
        // seconds.
        assertEquals(new SimpleDateFormat("dd-MM", Locale.ENGLISH).format(new Date()) + " 19:05", text(first, R.id.tv_time));
        assertEquals("125/82", text(first, R.id.tv_bp_num));

        View calibration = activity.findViewById(R.id.iv_right);
        assertEquals(View.VISIBLE, calibration.getVisibility());
        calibration.performClick();
        assertEquals(BloodPressureCalibrationActivityUI3.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void calibrationRefusesDiastolicNotBelowSystolicAndSendsTheValuesToTheWatch() {
        bind(2);
        BloodPressureCalibrationActivityUI3 activity = Robolectric.buildActivity(BloodPressureCalibrationActivityUI3.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Nothing stored yet: the rulers start at 200 and 110.
        assertEquals("200", text(activity.getWindow().getDecorView(), R.id.tv_systolic_num));
        RuleView systolic = activity.findViewById(R.id.rule_view_select_systolic);
        RuleView diastolic = activity.findViewById(R.id.rule_view_select_diastolic);

        // Equal values of 90 and 90 count as "not below", so nothing is sent, the toast appears
        // and the screen stays open.
        systolic.setCurrentValue(90);
        diastolic.setCurrentValue(90);
        assertTrue(calibrate(activity).isEmpty());
        assertEquals(app.getString(R.string.Systolic_Diastolic_text), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        systolic.setCurrentValue(130);
        diastolic.setCurrentValue(85);
        // 130 over 85 passes; the screen sends the values, stores them and closes.
        List<byte[]> frames = calibrate(activity);
        assertTrue(activity.isFinishing());
        // The -1 default makes a missing stored value fail the check.
        assertEquals(130, (int) SharedPreUtil.getParam(app, "BP_CORRECTION", "BP_CORRECTION_SYSTOLIC", -1));
        L2Bean frame = L2Bean.L2UnPack(frames.get(0));
        assertEquals(2, frame.cmd);
        assertEquals(50, frame.key);
        // The frame has command 2 and key 50, and its value holds systolic, diastolic and 1; 130
        // needs a byte cast because it is above 127.
        assertArrayEquals(new byte[]{(byte) 130, 85, 1}, frame.value);

        // A MediaTek watch (type 3) gets the stored values as its text command.
        bind(3);
        activity = Robolectric.buildActivity(BloodPressureCalibrationActivityUI3.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Reopened after a save, the ruler starts at the stored 130, not the default 200.
        assertEquals("130", text(activity.getWindow().getDecorView(), R.id.tv_systolic_num));
        frames = calibrate(activity);
        // The same three values are sent as text, joined by "|" after "BPCORRECTION,".
        assertEquals("BPCORRECTION,130|85|1", new String(frames.get(0), StandardCharsets.UTF_8));
    }
}
