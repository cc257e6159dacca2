/*
 * Drives the weather push screen under Robolectric against a StandInWatch. Each test calls open
 * first, which saves the watch's name, address and type as USER preferences, creates MainService
 * and only then builds WeatherPushActivity. tearDown destroys that service, so a test that skips
 * open fails there. Tests fill the temperature fields and tap push. They judge the result by the
 * frames the watch received, parsing the newest one as a FunDoPkt, and by the latest toast.
 */
package com.valbelia.fundo.btnotification.newui2.about;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.bluetooth.StandInWatch;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.utils.DoubleTapGuard;

import org.greenrobot.eventbus.EventBus;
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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherPushActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInWatch watch;
    private ServiceController<MainService> service;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Static guard state and sticky EventBus events outlive a test, so both are cleared before
        // the next test builds its service and screen.
        DoubleTapGuard.reset();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Binds a stand-in watch of the type, connects the service to it and opens the screen. */
    private void open(int watchType) {
        watch = new StandInWatch("Watch7", "C0:11:22:33:44:55", watchType);
        watch.powerOn();
        SharedPreUtil.savePre(app, "USER", "DEVICE_NAME", watch.getName());
        SharedPreUtil.savePre(app, "USER", "MAC", watch.getAddress());
        // The type is stored as text, so type 1 is saved as "1".
        SharedPreUtil.savePre(app, "USER", "WATCH", "" + watchType);
        service = Robolectric.buildService(MainService.class).create();
        // Runs what MainService posted to the main looper during creation before the screen is
        // opened.
        ShadowLooper.idleMainLooper();
        activity = Robolectric.buildActivity(WeatherPushActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        service.destroy();
        watch.powerOff();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Counts only the frames added by this tap: with 4 received before and 5 after, it returns 1.
     * Idling the looper first lets the click's posted work run.
     */
    private int push() {
        int before = watch.getReceived().size();
        activity.findViewById(R.id.push_button).performClick();
        ShadowLooper.idleMainLooper();
        return watch.getReceived().size() - before;
    }

    @Test
    public void emptyLowTemperatureIsRefused() {
        open(1);
        type(R.id.high_temp_edit, "20");
        type(R.id.curr_temp_edit, "15");
        // With the low temperature left empty, nothing reaches the watch and the refusal toast is
        // shown.
        assertEquals(0, push());
        assertEquals("无效的最低气温", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedWeatherIsSent() {
        open(1);
        type(R.id.low_temp_edit, "10");
        type(R.id.high_temp_edit, "20");
        type(R.id.curr_temp_edit, "15");
        // the FunDo watch takes weather level 3: 3 days of 6 phenomena, from the selected one (3) on
        assertEquals(1, push());
        // push returned 1, so the newest received frame is the one this tap sent.
        byte[] value = FunDoPkt.parse(watch.getReceived().get(watch.getReceived().size() - 1)).getValue();
        assertArrayEquals(new byte[]{3, 15, 0, 1, 15, 1, 3, 7, 10, 11, 12, 13, 14, 15, 16,
                7, 20, 21, 22, 23, 24, 25, 26, 3, 3, 4, 5}, value);
        assertEquals("推送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) activity.findViewById(R.id.desc)).getText().toString().startsWith("天气现象："));
    }

    @Test
    public void theL2WatchGetsTheWeatherWithoutTheHiddenCurrentTemperature() {
        open(2);
        // Type 2 hides the current-temperature field, so only low and high are typed.
        assertEquals(View.GONE, activity.findViewById(R.id.curr_temp_TextInputLayout).getVisibility());
        type(R.id.low_temp_edit, "10");
        type(R.id.high_temp_edit, "20");
        assertEquals(1, push());
        // level 0 (protocol V1.1.40): 3 days of 4 phenomena, from the selected one (3) on
        byte[] value = FunDoPkt.parse(watch.getReceived().get(watch.getReceived().size() - 1)).getValue();
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0, 1, 3, 7, 10, 11, 12, 13, 14, 15, 16,
                7, 20, 21, 22, 23, 24, 25, 26, 3, 3, 0, 1}, value);
        assertEquals("推送成功", ShadowToast.getTextOfLatestToast());
    }
}
