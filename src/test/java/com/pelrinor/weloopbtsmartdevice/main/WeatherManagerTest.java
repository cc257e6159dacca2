package com.pelrinor.weloopbtsmartdevice.main;

import android.content.Context;
import android.os.Looper;

import com.pelrinor.weloopbtsmartdevice.net.StandInWeatherServer;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.bluetooth.StandInWatch;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final StandInWeatherServer server =
            new StandInWeatherServer("39.90,116.40,Beijing,5,0,0/9/0;31.23,121.47,Shanghai,21.6,1,18/25/1,17/23/2,16/22/0");
    private WeatherManager manager;
    private final StandInWatch watch = new StandInWatch("Watch7", "C0:11:22:33:44:55", 1);
    private ServiceController<MainService> service;

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().removeAllStickyEvents();
        watch.powerOn();
        SharedPreUtil.savePre(app, "USER", "DEVICE_NAME", watch.getName());
        SharedPreUtil.savePre(app, "USER", "MAC", watch.getAddress());
        SharedPreUtil.savePre(app, "USER", "WATCH", "1");
        service = Robolectric.buildService(MainService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreUtil.savePre(app, "server", "BASE_URL", server.start(0));
        app.getSharedPreferences("amap", 0).edit().putString("position", "31.2304,121.4737,Shanghai,4.5").commit();
        manager = new WeatherManager(app);
        manager.onCreate();
    }

    @After
    public void tearDown() {
        manager.onDestroy();
        server.stop();
        service.destroy();
        watch.powerOff();
    }

    private static void compat(String compat) {
        MessageEvent.WeatherCompatInfo info = new MessageEvent.WeatherCompatInfo();
        info.devType = MessageEvent.WeatherCompatInfo.DevType.BLE;
        info.compat = compat;
        EventBus.getDefault().post(info);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String weather(String key) {
        return SharedPreUtil.readPre(app, "weather", key);
    }

    @Test
    public void answerOfThePositionIsSaved() throws Exception {
        compat("3");
        waitFor(() -> !weather("lastWeatherQuerySuccessTime").isEmpty());

        assertEquals("31.2304", server.getRequests().get(0).get("latitude"));
        assertEquals("Shanghai", weather("city"));
        assertEquals("4.5", weather("altitude"));
        assertEquals("22", weather("wendu"));
        assertEquals("1", weather("code"));
        assertEquals("18", weather("low"));
        assertEquals("25", weather("high"));
        assertEquals("2", weather("nextcode"));
        assertEquals("16", weather("thirdlow"));
        assertEquals("3", weather("dailycount"));
    }

    @Test
    public void intervalIsAnHourOrHalfAnHourForHourlyWatches() throws Exception {
        manager.onDestroy();
        SharedPreUtil.savePre(app, "weather", "lastWeatherQuerySuccessTime",
                String.valueOf(System.currentTimeMillis() - 50 * 60_000L));
        manager = new WeatherManager(app);
        manager.onCreate();

        compat("3");
        Thread.sleep(300);
        assertEquals(0, server.getRequests().size());

        // a watch with hourly weather, after a reconnect, asks again after half an hour
        MessageEvent.DeviceConnectivity disconnected = new MessageEvent.DeviceConnectivity();
        disconnected.state = 0;
        EventBus.getDefault().post(disconnected);
        compat("4");
        waitFor(() -> server.getRequests().size() == 1);
    }
}
