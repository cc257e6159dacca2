/*
 * Robolectric tests of how MainService fetches weather from a StandInWeatherServer and sends it to
 * the watch. setUp points the "server" BASE_URL preference at the server and stores a position in
 * the "amap" preferences. connect then binds a watch of the given type and starts the service,
 * which queries the server, saves the answer under the "weather" preferences and sends the watch a
 * weather frame in that watch's protocol. The hourly tests put a "lastWeatherQuerySuccessTime" in
 * the preferences and post connectivity and WeatherCompatInfo events, to check whether a new query
 * is made inside the interval.
 */
package com.pelrinor.weloopbtsmartdevice.main;

import android.content.Context;
import android.os.Looper;

import com.pelrinor.weloopbtsmartdevice.net.StandInWeatherServer;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.bluetooth.StandInWatch;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.FunDo.WeatherPkt;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Each ";"-separated entry holds latitude, longitude, city, current temperature, code, and
     * then one low/high/code triple per day. Shanghai's 21.6 is stored as "22", and its days
     * 18/25/1, 17/23/2 and 16/22/0 give low, high and next code.
     */
    private final StandInWeatherServer server =
            new StandInWeatherServer("39.90,116.40,Beijing,5,0,0/9/0;31.23,121.47,Shanghai,21.6,1,18/25/1,17/23/2,16/22/0");
    private StandInWatch watch;
    private ServiceController<MainService> service;

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().removeAllStickyEvents();
        SharedPreUtil.savePre(app, "server", "BASE_URL", server.start(0));
        // commit writes synchronously, so the position is in place before the service reads it.
        app.getSharedPreferences("amap", 0).edit().putString("position", "31.2304,121.4737,Shanghai,4.5").commit();
    }

    @After
    public void tearDown() {
        server.stop();
        // tearDown needs the service and the watch, so every test must call connect.
        service.destroy();
        watch.powerOff();
    }

    /** Binds a stand-in watch of the type; the service connects to it and it tells its weather level. */
    private void connect(int watchType) {
        watch = new StandInWatch("Watch7", "C0:11:22:33:44:55", watchType);
        watch.powerOn();
        SharedPreUtil.savePre(app, "USER", "DEVICE_NAME", watch.getName());
        SharedPreUtil.savePre(app, "USER", "MAC", watch.getAddress());
        SharedPreUtil.savePre(app, "USER", "WATCH", "" + watchType);
        service = Robolectric.buildService(MainService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The frame the watch gets after its device info request and the sync on connecting (a FunDo
     * watch's with its ECG history request): the weather.
     */
    private byte[] weatherTo(int watchType) throws InterruptedException {
        connect(watchType);
        // A FunDo watch also receives an ECG history request before the weather, which moves the
        // weather frame from index 2 to index 3.
        int weather = watchType == 1 ? 3 : 2;
        // Waiting for exactly one frame past the weather fails if any further frame arrives before
        // the check.
        waitFor(() -> watch.getReceived().size() == weather + 1);
        return watch.getReceived().get(weather);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, and then fails if the condition still does
        // not hold.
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
    public void theWatchsWeatherLevelLeadsToTheQueryAndTheWeatherFrame() throws Exception {
        FunDoPkt pkt = FunDoPkt.parse(weatherTo(1));

        // The query uses the latitude from the stored position, as given there.
        assertEquals("31.2304", server.getRequests().get(0).get("latitude"));
        assertEquals("Shanghai", weather("city"));
        assertEquals("4.5", weather("altitude"));
        assertEquals("22", weather("wendu"));
        assertEquals("1", weather("code"));
        assertEquals("18", weather("low"));
        assertEquals("25", weather("high"));
        assertEquals("2", weather("nextcode"));
        assertEquals("16", weather("thirdlow"));
        // Three daily triples in the answer give a dailycount of 3.
        assertEquals("3", weather("dailycount"));
        // level 3, 22°, "Shanghai", no hours, three days' lows, highs and codes
        assertTrue(pkt instanceof WeatherPkt);
        assertArrayEquals(new byte[]{3, 22, 8, 'S', 'h', 'a', 'n', 'g', 'h', 'a', 'i', 0, 0,
                3, 18, 17, 16, 3, 25, 23, 22, 3, 1, 2, 0}, pkt.getValue());
    }

    @Test
    public void l2WatchGetsTheWeatherAsAFrame() throws Exception {
        // 0xAB, command 4, key 72, length 0,10, then 22 and the three low/high/code triples: 1 + 3
        // × 3 = 10 bytes.
        assertArrayEquals(new byte[]{(byte) 0xAB, 4, 72, 0, 10, 22, 18, 25, 1, 17, 23, 2, 16, 22, 0}, weatherTo(2));
    }

    @Test
    public void mediaTekWatchGetsTheWeatherAsText() throws Exception {
        // After SETNEW,4 come the temperature and then each day's low|high|code.
        assertEquals("SETNEW,4,22,18|25|1,17|23|2,16|22|0", new String(weatherTo(3), StandardCharsets.UTF_8));
    }

    /** The watch drops and comes back telling it has hourly weather, which asks for the weather. */
    private static void reconnectAsHourlyWatch() {
        MessageEvent.DeviceConnectivity disconnected = new MessageEvent.DeviceConnectivity();
        // State 0 marks the watch as disconnected.
        disconnected.state = 0;
        EventBus.getDefault().post(disconnected);
        MessageEvent.WeatherCompatInfo info = new MessageEvent.WeatherCompatInfo();
        info.devType = MessageEvent.WeatherCompatInfo.DevType.BLE;
        // Compat "4" is what marks the watch as having hourly weather.
        info.compat = "4";
        EventBus.getDefault().post(info);
    }

    @Test
    public void intervalIsAnHourOrHalfAnHourForHourlyWatches() throws Exception {
        // The last success was 50 minutes ago, which is less than the hour used for a watch
        // without hourly weather but more than the half hour used for an hourly one.
        SharedPreUtil.savePre(app, "weather", "lastWeatherQuerySuccessTime",
                String.valueOf(System.currentTimeMillis() - 50 * 60_000L));
        // the FunDo stand-in tells level 3: no hourly weather
        connect(1);
        // Real time to let any query start, so the zero count below shows that none was made.
        Thread.sleep(300);
        assertEquals(0, server.getRequests().size());

        // a watch with hourly weather, after a reconnect, asks again after half an hour
        reconnectAsHourlyWatch();
        waitFor(() -> server.getRequests().size() == 1);
    }

    @Test
    public void anHourlyWatchsRequestInsideTheIntervalKeepsTheLastSuccessTime() throws Exception {
        // Twenty minutes is inside even the half-hour interval, so no query may be made and the
        // stored time must stay as it is.
        String last = String.valueOf(System.currentTimeMillis() - 20 * 60_000L);
        SharedPreUtil.savePre(app, "weather", "lastWeatherQuerySuccessTime", last);
        connect(1);
        reconnectAsHourlyWatch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.getRequests().size());
        assertEquals(last, weather("lastWeatherQuerySuccessTime"));
    }
}
