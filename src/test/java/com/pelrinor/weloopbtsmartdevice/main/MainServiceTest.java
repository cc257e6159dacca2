/*
 * Robolectric tests of MainService talking to a StandInWatch of a given type. bind saves the name,
 * address and type that mark the watch as bound, starts the service and idles the main looper, so
 * the connection and the device-info exchange finish before any assertion. Tests then send through
 * MainService, L2Send, BluetoothMtkChat or FunDo and check either the bytes the watch received or
 * the events gathered by this class's @Subscribe handlers. L2 frames shown here are 0xAB, command,
 * key, a two-byte length with the high byte first, then the payload. tearDown expects bind to have
 * run.
 */
package com.pelrinor.weloopbtsmartdevice.main;

import com.obvelio.fundo.Callback;
import com.obvelio.fundo.FunDo;
import com.obvelio.fundo.WatchFace.WatchFacePushCallback;
import com.obvelio.fundo.WatchFace.WatchFacePushController;
import com.pelrinor.bluetoothgyl.BluetoothMtkChat;
import com.pelrinor.bluetoothgyl.L2Bean;
import com.pelrinor.bluetoothgyl.L2Send;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.bluetooth.StandInWatch;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.Pkt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private StandInWatch watch;
    private ServiceController<MainService> service;
    private final List<Object> events = new ArrayList<>();

    /**
     * Powers on a stand-in watch, binds it as the link screen would and starts the service.
     */
    private void bind(int watchType) {
        // Clearing sticky events means the getStickyEvent checks below see only what this test's
        // service posted.
        EventBus.getDefault().removeAllStickyEvents();
        // EventBus rejects registering the same subscriber twice, so bind may run only once per
        // test.
        EventBus.getDefault().register(this);
        watch = new StandInWatch("Watch7", "C0:11:22:33:44:55", watchType);
        watch.powerOn();
        SharedPreUtil.savePre(RuntimeEnvironment.getApplication(), "USER", "DEVICE_NAME", watch.getName());
        SharedPreUtil.savePre(RuntimeEnvironment.getApplication(), "USER", "MAC", watch.getAddress());
        SharedPreUtil.savePre(RuntimeEnvironment.getApplication(), "USER", "WATCH", "" + watchType);
        service = Robolectric.buildService(MainService.class).create();
        // Runs the connection work that the service posted to the main looper, so the connectivity
        // and firmware state exist when bind returns.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        service.destroy();
        watch.powerOff();
        // Unregistering keeps the default bus from holding this test instance and calling it in
        // later tests.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent.FindWatch e) {
        events.add(e);
    }

    @Subscribe
    public void onEvent(MessageEvent.SyncConstants.Response e) {
        events.add(e);
    }

    /**
     * Throws IndexOutOfBoundsException when the watch has received nothing.
     */
    private byte[] lastFrame() {
        return watch.getReceived().get(watch.getReceived().size() - 1);
    }

    @Test
    public void bindingConnectsReadsTheWatchAndWritesReachIt() {
        bind(2);

        MessageEvent.DeviceConnectivity c = EventBus.getDefault().getStickyEvent(MessageEvent.DeviceConnectivity.class);
        // State 2 with bounded set is the connected and bound state that the service posts as a
        // sticky event.
        assertEquals(2, c.state);
        assertTrue(c.bounded);
        // The watch told what it is and can do
        assertEquals(StandInWatch.ADAPTATION_NUMBER, SharedPreUtil.getAdaptationNumber(RuntimeEnvironment.getApplication()));
        // These static flags are filled from the capabilities the watch reported while connecting.
        assertTrue(MainService.ISSYNWATCHINFO && MainService.CAMEAR && !MainService.ESIM_2);

        // The raw bytes reach the watch unchanged once the looper has run the write.
        MainService.writeToDevice(new byte[]{1, 2, 3}, false);
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(new byte[]{1, 2, 3}, lastFrame());
    }

    @Test
    public void deviceTabCommandsGoOutAsL2Frames() {
        bind(2);

        L2Send.sendNotify((byte) 6, (byte) 101, new byte[]{3});
        shadowOf(getMainLooper()).idle();
        // Command 6, key 101, length 0,1 and the one payload byte 3.
        assertArrayEquals(new byte[]{(byte) 0xAB, 6, 101, 0, 1, 3}, lastFrame());

        L2Send.sendNotify((byte) 40, new byte[]{1, 9, 0, 18, 0, 127, 60, 0});
        shadowOf(getMainLooper()).idle();
        // The two-argument sendNotify uses CMD_SETTING as its command, and the 8-byte payload
        // gives the length bytes 0,8.
        assertArrayEquals(new byte[]{(byte) 0xAB, L2Send.CMD_SETTING, 40, 0, 8, 1, 9, 0, 18, 0, 127, 60, 0}, lastFrame());
    }

    @Test
    public void findWatchAndContactBlocksAreAnswered() {
        bind(2);

        // Command 5, key 80 with no payload should lead to FindWatch, and command 4, key 75 with
        // the text "a|1^b|2" should lead to a SyncConstants.Response. The events arrive in the
        // order the two writes were made.
        MainService.getInstance().writeToDevice(new L2Bean().L2Pack((byte) 5, (byte) 80, null), true);
        MainService.getInstance().writeToDevice(new L2Bean().L2Pack((byte) 4, (byte) 75, "a|1^b|2".getBytes(StandardCharsets.UTF_8)), false);
        shadowOf(getMainLooper()).idle();

        assertTrue(events.get(0) instanceof MessageEvent.FindWatch);
        assertTrue(events.get(1) instanceof MessageEvent.SyncConstants.Response);
    }

    @Test
    public void mtkWatchGetsTextCommandsAndAnswersFindWatch() {
        bind(3);

        // A MediaTek watch receives a plain UTF-8 command instead of a binary frame, and its
        // answer leads to a FindWatch event.
        BluetoothMtkChat.getInstance().sendFindWatchOn();
        shadowOf(getMainLooper()).idle();

        assertEquals("FINDWATCH,1", new String(lastFrame(), StandardCharsets.UTF_8));
        assertTrue(events.get(0) instanceof MessageEvent.FindWatch);
    }

    @Test
    public void exitImageCameraIsDoneWhenTheWatchAnswers() {
        bind(1);
        // The array lets the anonymous callback store its result, since a captured local must be
        // effectively final.
        final Boolean[] result = new Boolean[1];

        FunDo.with(RuntimeEnvironment.getApplication()).exitImageCameraNew().enqueue(new Callback<Boolean>() {
            @Override
            public void onDone(BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> responsePkts, Boolean isExit) {
                result[0] = isExit;
            }

            @Override
            public void onUnsupported(BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> responsePkts) {
            }

            @Override
            public void onFailure(BluetoothLeDevice device, Conn conn, Cmd cmd, Throwable t) {
            }
        });
        shadowOf(getMainLooper()).idle();

        // Only onDone stores a value, so a failure or an unsupported answer leaves null and fails
        // this check.
        assertEquals(Boolean.TRUE, result[0]);
    }

    @Test
    public void syncDataIsSyncingUntilTheWatchEndsIt() {
        bind(2);

        MainService.syncData(true);
        // The flag is set synchronously, before the looper has run any of the sync.
        assertTrue(MainService.isDataSyncing());
        // Idling lets the watch answer and end the sync, which clears the flag.
        shadowOf(getMainLooper()).idle();

        assertFalse(MainService.isDataSyncing());
    }

    @Test
    public void unlinkDeviceTellsTheWatchAndDropsTheBinding() {
        bind(2);

        MainService.unlinkDevice();
        shadowOf(getMainLooper()).idle();

        // The unbind frame has command CMD_DEVICE, key KEY_UNBIND and length 0,0, so it carries no
        // payload.
        assertArrayEquals(new byte[]{(byte) 0xAB, L2Send.CMD_DEVICE, L2Send.KEY_UNBIND, 0, 0}, lastFrame());
        assertFalse(SharedPreUtil.alreadyBoundDevice(RuntimeEnvironment.getApplication()));
        assertNull(EventBus.getDefault().getStickyEvent(MessageEvent.DeviceFirmwareInfo.class));
        MessageEvent.DeviceConnectivity c = EventBus.getDefault().getStickyEvent(MessageEvent.DeviceConnectivity.class);
        // After an unlink the sticky connectivity is disconnected (0) and unbound, and the
        // firmware info is removed.
        assertEquals(0, c.state);
        assertFalse(c.bounded);
    }

    @Test
    public void aDialFileTooShortFailsItsPushAndTheNextMayStart() {
        bind(1);
        final Throwable[] error = new Throwable[1];
        // Two bytes are too short for a dial file. onError fires before pushWatchFace returns,
        // since nothing is idled before the check.
        MainService.pushWatchFace(1, new ByteArrayInputStream(new byte[2]), true, null, null, false, false,
                new WatchFacePushCallback() {
                    public void onValidating(WatchFacePushController c) {}
                    public void onPreparing(WatchFacePushController c) {}
                    public void onProgress(WatchFacePushController c, int percent) {}
                    public void onCancelled(WatchFacePushController c) {}
                    public void onSuccess(WatchFacePushController c) {}
                    public void onError(WatchFacePushController c, Throwable t) {
                        error[0] = t;
                    }
                });
        assertTrue(error[0] instanceof IOException);
        // A failed push must clear the flash-pushing flag, or no later push could start.
        assertFalse(MainService.isPushingFlashData());
    }
}
