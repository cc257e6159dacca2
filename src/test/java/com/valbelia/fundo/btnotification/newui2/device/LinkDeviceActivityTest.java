package com.valbelia.fundo.btnotification.newui2.device;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.bluetooth.StandInWatch;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.home.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.valbelia.fundo.btnotification.newui2.device.DeviceTab.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class LinkDeviceActivityTest {

    private final DeviceTab tab = new DeviceTab();
    private ActivityController<HomeActivity> home;

    @After
    public void tearDown() {
        home.destroy();
        tab.stop();
    }

    @Test
    public void bindOpensTheLinkScreenAndATapBindsTheWatch() {
        // The watch is created and powered on before start(), so the tab begins with a watch that
        // is already advertising.
        tab.watch = new StandInWatch("Watch7", DeviceTab.MAC, 2);
        tab.watch.powerOn();
        tab.start();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.tab_device).performClick();
        // Lets queued work on the device tab run before the bind button is looked up.
        idle(200);
        home.get().findViewById(R.id.device_bind_unbind_button).performClick();
        // Robolectric records the launch instead of running it, so the intent is taken from the
        // shadow and the link screen is built from it by hand.
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LinkDeviceActivity.class.getName(), started.getComponent().getClassName());

        LinkDeviceActivity link = Robolectric.buildActivity(LinkDeviceActivity.class, started).setup().get();
        ListView devices = link.findViewById(R.id.lv_devices);
        assertEquals(DeviceTab.MAC, ((TextView) devices.getChildAt(0).findViewById(R.id.tv_address)).getText().toString());
        devices.getChildAt(0).performClick();
        idle(200);

        // Once the tap has bound the watch, the link screen finishes itself.
        assertTrue(link.isFinishing());
        assertEquals("Watch7", SharedPreUtil.readPre(tab.app, "USER", "DEVICE_NAME"));
        assertEquals(DeviceTab.MAC, SharedPreUtil.readPre(tab.app, "USER", "MAC"));
        assertEquals("2", SharedPreUtil.readPre(tab.app, "USER", "WATCH"));
        // The home activity was never recreated, so the name and connected status show that its
        // device card updated live.
        assertEquals("Watch7", ((TextView) home.get().findViewById(R.id.device_name)).getText().toString());
        assertEquals(tab.app.getString(R.string.connected),
                ((TextView) home.get().findViewById(R.id.device_connection_status)).getText().toString());
    }
}
