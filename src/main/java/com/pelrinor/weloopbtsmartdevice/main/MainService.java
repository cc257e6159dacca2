/*
 * Runs as a started Android service that owns the link to the bound watch and acts as the listener
 * of KCTBluetoothManager. On connect it asks the watch for its info: a MediaTek call for watch
 * type 3, an L2 frame otherwise. onDeviceInfo stores that info, sets the public static feature
 * flags by reflection and starts a data sync. Incoming data goes through onReceive to parsers for
 * L2 frames, comma text and FunDo packets, which store records with greenDAO and post EventBus
 * events, many of them sticky. The static helpers work through sInstance and the sticky events,
 * and they fall back to stored prefs when the service is not running.
 */
package com.pelrinor.weloopbtsmartdevice.main;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.valbelia.fundo.btnotification.R;
import com.obvelio.fundo.WatchFace.WatchFacePushCallback;
import com.obvelio.fundo.WatchFace.WatchFacePushController;
import com.obvelio.fundo.Callback;
import com.obvelio.fundo.FunDo;
import com.obvelio.fundo.eSIM.EsimUtils;
import com.obvelio.utils.Log;
import com.pelrinor.bluetoothgyl.BluetoothMtkChat;
import com.pelrinor.bluetoothgyl.L2Bean;
import com.pelrinor.bluetoothgyl.L2Send;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Bloodpressure;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Ecg;
import com.pelrinor.weloopbtsmartdevice.data.greendao.HearData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.HrvData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Oxygen;
import com.pelrinor.weloopbtsmartdevice.data.greendao.RunData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.SleepData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Stress;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Temperature;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.RunDataDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.StressDao;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.FunDo.EcgPkt;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.FunDo.WatchFacePkt;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.utils.Endian;
import com.valbelia.utils.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app's background service: it keeps the watch link. It connects to the bound watch, reads
 * what the watch is and can do, syncs its data, and turns the watch's answers into events.
 */
public class MainService extends Service implements KCTBluetoothManager.Listener {
    private static final String TAG = MainService.class.getSimpleName();

    //region what the bound watch can do, as it told on connecting
    /** Whether the watch has told what it can do since it was bound. */
    public static boolean ISSYNWATCHINFO;
    /**
     * Public and static so that setFeatures finds them by reflection. Each flag is true only when
     * its exact name is in the watch's feature list, and any new public static boolean added here
     * becomes a feature flag too.
     */
    public static boolean CAMEAR, SHOW_CAMERA, FIRMWARE_SUPPORT, AUTO_HEART, BODYTEMPERATURE, ECG,
            MESSAGE_PUSH, SMS_NOTIFICATION, SEDENTARY_CLOCK, WATER_CLOCK, ALARM_CLOCK, FAZE_MODE,
            GESTURE_CONTROL, REMIND_MODE, POINTER_CALIBRATION, CUSTOM_CLOCK_DIAL_PUSH, DIAL_PUSH,
            SOS_CALL, ASSISTANT_INPUT, FAPIAO, SHOUKUANEWM, CONSTANTS, SYNCFREQUENTLYUSEDCONTACTS,
            ESIM_2, GPSINTERCONNECTION, SLEEP, BLOOD_PRESSURE, BLOOD_OXYGEN, STRESS, MENSTRUAL_CYCLE,
            BPCORRECTION;
    //endregion

    public static final SimpleDateFormat sSimpleDateFormat_yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    /** The forms the screens read the stored records in. */
    private static final SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private static final SimpleDateFormat sHour = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    /**
     * Set in onCreate and cleared in onDestroy; static helpers check it for null, and
     * getDeviceConnectivity then falls back to prefs.
     */
    private static MainService sInstance;

    /**
     * Replaced, never changed, by postDeviceConnectivity, so an object handed out earlier keeps
     * the state it had.
     */
    private MessageEvent.DeviceConnectivity mDeviceConnectivity = new MessageEvent.DeviceConnectivity();
    /**
     * Non-null only while calls are being listened to; startCallService checks it to avoid
     * registering twice.
     */
    private PhoneStateListener mCallListener;
    private WeatherManager mWeatherManager;
    /** Whether the sync in progress stored oxygen rows, blood pressure rows. */
    private boolean mOxygenSynced, mBloodPressureSynced;

    /** The phone's date changed: the screens of today's data reload. */
    private final BroadcastReceiver mDateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sticky, so a screen that registers later still gets the change.
            EventBus.getDefault().postSticky(new MessageEvent.DateChanged());
        }
    };

    public static void start(Context context) {
        // Starting an already running service creates no second instance, so onCreate runs only
        // the first time.
        context.startService(new Intent(context, MainService.class));
    }

    public static MainService getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static helpers called from the callbacks below find this instance.
        sInstance = this;
        // Before the link: the weather level the watch tells on connecting starts its query
        mWeatherManager = new WeatherManager(this);
        mWeatherManager.onCreate();
        // Registered before connecting, so onWeatherQueried receives the query that the
        // connection's device info leads to.
        EventBus.getDefault().register(this);
        registerReceiver(mDateReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
        // The listener is set before connect, so the first state changes reach onConnectState.
        KCTBluetoothManager.getInstance().setListener(this);
        // Publishes a disconnected state at once, so screens have a sticky state before the link
        // reports anything.
        postDeviceConnectivity(KCTBluetoothManager.STATE_DISCONNECTED);
        BluetoothLeDevice device = SharedPreUtil.getDevice(this);
        // Only a watch kept in prefs is connected; without one, the service idles until
        // linkDevice.
        if (device != null) {
            KCTBluetoothManager.getInstance().connect(device);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the steps of onCreate; once sInstance is cleared, the static helpers read prefs
        // instead.
        stopCallService();
        KCTBluetoothManager.getInstance().setListener(null);
        KCTBluetoothManager.getInstance().disConnect();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mDateReceiver);
        mWeatherManager.onDestroy();
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //region connectivity
    /**
     * Whether the watch is connected; toasts when it is not.
     */
    public static boolean checkBluetoothStatus() {
        Context context = BTNotificationApplication.getInstance();
        if (isDeviceConnected(context)) {
            return true;
        }
        Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static boolean isDeviceConnected(Context context) {
        // 2 is the connected value of the 0/1/2 scale that postDeviceConnectivity derives.
        return getDeviceConnectState(context) == 2;
    }

    /**
     * 0 disconnected, 1 connecting, 2 connected.
     */
    public static int getDeviceConnectState(Context context) {
        return getDeviceConnectivity(context).state;
    }

    public static MessageEvent.DeviceConnectivity getDeviceConnectivity(Context context) {
        if (sInstance != null) {
            return sInstance.mDeviceConnectivity;
        }
        // With no service running, a fresh object is built from prefs, bounded when a device is
        // kept; its state is not set here.
        MessageEvent.DeviceConnectivity connectivity = new MessageEvent.DeviceConnectivity();
        connectivity.leDevice = SharedPreUtil.getDevice(context);
        connectivity.bounded = connectivity.leDevice != null;
        return connectivity;
    }

    public MessageEvent.DeviceConnectivity getDeviceConnectivity() {
        return mDeviceConnectivity;
    }

    private void postDeviceConnectivity(int connectState) {
        MessageEvent.DeviceConnectivity connectivity = new MessageEvent.DeviceConnectivity();
        connectivity.leDevice = SharedPreUtil.getDevice(this);
        connectivity.bounded = connectivity.leDevice != null;
        // Maps the manager's states onto 2 and 1; any other state, disconnected included, becomes
        // 0.
        connectivity.state = connectState == KCTBluetoothManager.STATE_CONNECTED ? 2
                : connectState == KCTBluetoothManager.STATE_CONNECTING ? 1 : 0;
        // Stored before posting, so getDeviceConnectivity and the sticky event's subscribers see
        // the same object.
        mDeviceConnectivity = connectivity;
        EventBus.getDefault().postSticky(connectivity);
    }

    @Override
    public void onConnectState(BluetoothLeDevice device, int state) {
        Log.i(TAG, "onConnectState: " + state);
        postDeviceConnectivity(state);
        if (state == KCTBluetoothManager.STATE_CONNECTED) {
            // The watch tells what it is and can do
            if (SharedPreUtil.getWatchType(this) == 3) {
                BluetoothMtkChat.getInstance().getDeviceInfo();
            } else {
                L2Send.sendNotify(L2Send.CMD_DEVICE, L2Send.KEY_DEVICE_INFO, null);
            }
        } else if (state == KCTBluetoothManager.STATE_DISCONNECTED) {
            // eSIM data belongs to one connection, so isESIMReady is false until the watch sends
            // it again.
            EventBus.getDefault().removeStickyEvent(MessageEvent.ESIM.Ready.class);
            // A sync cut off by the drop gets no end from the watch, so its status is ended here
            // and a later syncData can run.
            if (isDataSyncing()) {
                EventBus.getDefault().postSticky(new MessageEvent.DataSync.SyncStatus(false));
            }
        }
    }

    /**
     * Binds the watch (1 FunDo, 2 L2, 3 MediaTek): keeps it as the bound one and connects to it.
     */
    public static void linkDevice(String name, String address, int watchType) {
        Context context = BTNotificationApplication.getInstance();
        // The prefs are written before connect, which reads the device back through
        // SharedPreUtil.getDevice.
        SharedPreUtil.savePre(context, "USER", "DEVICE_NAME", name);
        SharedPreUtil.savePre(context, "USER", "MAC", address);
        SharedPreUtil.savePre(context, "USER", "WATCH", String.valueOf(watchType));
        KCTBluetoothManager.getInstance().connect(SharedPreUtil.getDevice(context));
    }

    /**
     * Forgets the bound watch: tells it, drops the link and clears what was kept of it.
     */
    public static void unlinkDevice() {
        Context context = BTNotificationApplication.getInstance();
        // The watch is told only when connected; the local data is cleared either way.
        if (isDeviceConnected(context)) {
            if (SharedPreUtil.getWatchType(context) == 3) {
                BluetoothMtkChat.getInstance().unbind();
            } else {
                // first is true, so the unbind frame goes ahead of the frames still queued.
                writeToDevice(new L2Bean().L2Pack(L2Send.CMD_DEVICE, L2Send.KEY_UNBIND, null), true);
            }
        }
        for (String key : new String[]{"MAC", "SHOWMAC", "WATCH", "DEVICE_NAME", "DEVICE_VERSION",
                "PROTOCOL_VERSION", "ADAPTATION_NUMBER", "HARDWARE_PLAT"}) {
            SharedPreUtil.savePre(context, "USER", key, "");
        }
        // "".split(",") gives one empty name, which matches no flag, so every feature flag becomes
        // false.
        setFeatures("");
        EventBus.getDefault().removeStickyEvent(MessageEvent.DeviceFirmwareInfo.class);
        ISSYNWATCHINFO = false;
        // The link is dropped after the frames already queued, the unbind one among them
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                KCTBluetoothManager.getInstance().disConnect();
                if (sInstance != null) {
                    sInstance.postDeviceConnectivity(KCTBluetoothManager.STATE_DISCONNECTED);
                }
            }
        });
    }
    //endregion

    //region to the watch
    /**
     * Writes a frame to the watch; "first" puts it ahead of the frames still waiting.
     */
    public static void writeToDevice(byte[] data, boolean first) {
        KCTBluetoothManager.getInstance().write(data, first);
    }

    /**
     * Asks the watch for its data; the sync status is syncing until the watch ends it. A sync in
     * progress is asked again only when forced.
     */
    public static void syncData(boolean force) {
        // While a sync runs, syncData(false) returns at once, and syncData(true) posts syncing
        // again and resends the request.
        if (!isDeviceConnected(BTNotificationApplication.getInstance()) || (isDataSyncing() && !force)) {
            return;
        }
        // Posted before the request is sent, so the end status posted by the answer always comes
        // after it.
        EventBus.getDefault().postSticky(new MessageEvent.DataSync.SyncStatus(true));
        if (SharedPreUtil.getWatchType(BTNotificationApplication.getInstance()) == 3) {
            BluetoothMtkChat.getInstance().syncData();
        } else {
            L2Send.sendNotify(L2Send.CMD_SYNC, L2Send.KEY_SYNC_DATA, null);
        }
        if (SharedPreUtil.getWatchType(BTNotificationApplication.getInstance()) == 1) {
            // A FunDo watch keeps its ECG history apart, in ECG packets; the ECG history screen
            // asks the others
            writeToDevice(EcgPkt.newBuilder().setKey(EcgPkt.KEY_SYNC_HISTORY_REQ).setRandomId(null)
                    .setNeedResponse(true).setRsp(false).build().toBytes(), false);
        }
    }

    public static boolean isDataSyncing() {
        MessageEvent.DataSync.SyncStatus status = EventBus.getDefault().getStickyEvent(MessageEvent.DataSync.SyncStatus.class);
        // No sticky status yet counts as not syncing.
        return status != null && status.inSyncing();
    }

    /**
     * Asks the watch for its step history from the given time on.
     */
    public static void syncStepHistory(Calendar from) {
        // Whole seconds since the epoch; the milliseconds are dropped.
        long seconds = from.getTimeInMillis() / 1000;
        if (SharedPreUtil.getWatchType(BTNotificationApplication.getInstance()) == 3) {
            BluetoothMtkChat.getInstance().syncStepHistory(seconds);
        } else {
            // Big-endian, high byte first: 0x12345678 seconds are sent as 12 34 56 78.
            L2Send.sendNotify(L2Send.CMD_SYNC, L2Send.KEY_SYNC_STEP_HISTORY,
                    new byte[]{(byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds});
        }
    }

    /**
     * A query that got weather sends it to the watch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeatherQueried(WeatherManager.Event.OnWeatherQueried e) {
        // Only a successful query with data is sent, and only while connected; this method does
        // not resend a query's weather later.
        if (e.success && e.hasValidData && isDeviceConnected(this)) {
            sendWeather();
        }
    }

    /**
     * Sends the weather of the "weather" prefs (the last answer of the weather server) in the
     * watch's form: its current temperature and up to three days (and the hours for FunDo).
     */
    private void sendWeather() {
        int temp = weatherInt("wendu");
        // Capped at three days; when no daily count is stored, days is 0 and the three arrays are
        // empty.
        int days = Math.min(3, weatherInt("dailycount"));
        // Keys carry the day index, e.g. temp_low_0, temp_low_1 and temp_low_2 for three days.
        int[] low = weatherInts("temp_low_", days);
        int[] high = weatherInts("temp_high_", days);
        int[] codes = weatherInts("code_", days);
        // A watch type other than 1, 2 or 3 gets no weather.
        switch (SharedPreUtil.getWatchType(this)) {
            case 1:
                // Only the FunDo push carries hourly values, as many as hourlycount says, with no
                // cap.
                int hours = weatherInt("hourlycount");
                FunDo.with(this).pushWeather(SharedPreUtil.readPre(this, "weather", "city"), temp,
                        weatherInts("hourlytemp_", hours), weatherInts("hourlycode_", hours), low, high, codes,
                        KCTBluetoothManager.getInstance().getWeatherSupportType()).enqueue(new Callback<Boolean>() {
                    @Override
                    public void onDone(BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> responsePkts, Boolean result) {
                        Log.i(TAG, "pushWeather: " + result);
                    }

                    @Override
                    public void onUnsupported(BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> responsePkts) {
                        Log.w(TAG, "pushWeather: unsupported");
                    }

                    @Override
                    public void onFailure(BluetoothLeDevice device, Conn conn, Cmd cmd, Throwable t) {
                        Log.w(TAG, "pushWeather: " + t);
                    }
                });
                break;
            case 2:
                L2Send.sendWeather(temp, low, high, codes);
                break;
            case 3:
                BluetoothMtkChat.getInstance().sendWeather(temp, low, high, codes);
                break;
        }
    }

    /**
     * A number of the "weather" prefs; 0 where the answer had none.
     */
    private int weatherInt(String key) {
        String value = SharedPreUtil.readPre(this, "weather", key);
        // A non-numeric value makes Integer.parseInt throw NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    private int[] weatherInts(String key, int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = weatherInt(key + i);
        }
        return values;
    }

    /**
     * Passes the number of each incoming call to the watch.
     */
    public void startCallService() {
        // Calling again while listening does nothing, so the listener is registered only once.
        if (mCallListener != null) {
            return;
        }
        mCallListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // Only ringing is passed on, and only while connected; answering or ending a call
                // sends nothing.
                if (state != TelephonyManager.CALL_STATE_RINGING || !isDeviceConnected(MainService.this)) {
                    return;
                }
                if (SharedPreUtil.getWatchType(MainService.this) == 3) {
                    BluetoothMtkChat.getInstance().sendCall(phoneNumber);
                } else {
                    // For watch types other than 3, the number goes as UTF-8 bytes in an L2 call
                    // frame.
                    L2Send.sendNotify(L2Send.CMD_NOTIFY, L2Send.KEY_CALL, phoneNumber.getBytes(StandardCharsets.UTF_8));
                }
            }
        };
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopCallService() {
        // Does nothing when not listening, so onDestroy can call it every time.
        if (mCallListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mCallListener, PhoneStateListener.LISTEN_NONE);
            mCallListener = null;
        }
    }
    //endregion

    //region watch faces
    private static boolean sPushingFlashData;

    /**
     * Whether a watch face is being sent to the watch.
     */
    public static boolean isPushingFlashData() {
        return sPushingFlashData;
    }

    /**
     * Sends a watch face to the watch: the dial file, then its background pictures and its
     * preview as PNG, each part in pieces the watch acknowledges (see WatchFacePkt). The callback
     * hears of it on the main thread.
     *
     * @param fitBackgrounds scales the backgrounds to the dial's size first
     * @param showWhenDone   the watch shows the face once it has it
     */
    public static WatchFacePushController pushWatchFace(int faceId, InputStream face, boolean autoClose,
                                                        Bitmap[] backgrounds, Bitmap preview, boolean fitBackgrounds,
                                                        boolean showWhenDone, WatchFacePushCallback callback) {
        // The returned controller is the push itself, so its cancel stops this same push.
        FacePush push = new FacePush(faceId, showWhenDone, callback);
        push.start(face, autoClose, backgrounds, preview, fitBackgrounds);
        return push;
    }

    /**
     * Drives one push as a chain of acknowledged frames: each answer starts the next step, so only
     * one frame of a push is in flight at a time.
     */
    private static class FacePush implements WatchFacePushController {
        /**
         * Bytes of part data per data frame, sent after a 4-byte offset.
         */
        private static final int PIECE = 1024;
        private final int faceId;
        private final boolean showWhenDone;
        private final WatchFacePushCallback callback;
        /**
         * parts and types are parallel lists: index 0 is always the dial, then the backgrounds in
         * order, then the preview if there is one.
         */
        private final List<byte[]> parts = new ArrayList<>();
        /** 0 the dial file, 1 a background, 2 the preview */
        private final List<Integer> types = new ArrayList<>();
        /**
         * total is the byte sum of all parts, used for progress; sent counts acknowledged bytes
         * over all parts; part indexes parts; offset counts the acknowledged bytes of the current
         * part.
         */
        private int total, sent, part, offset;
        /**
         * Read only in send, so a cancel takes effect at the next frame, after the frame in flight
         * is answered.
         */
        private boolean cancelled;

        FacePush(int faceId, boolean showWhenDone, WatchFacePushCallback callback) {
            this.faceId = faceId;
            this.showWhenDone = showWhenDone;
            this.callback = callback;
        }

        void start(InputStream face, boolean autoClose, Bitmap[] backgrounds, Bitmap preview, boolean fitBackgrounds) {
            // Set before validating; fail, success and cancel each clear it.
            sPushingFlashData = true;
            callback.onValidating(this);
            byte[] dial;
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = face.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                if (autoClose) {
                    face.close();
                }
                dial = bytes.toByteArray();
            } catch (IOException e) {
                if (autoClose) {
                    try {
                        face.close();
                    } catch (IOException ignored) {
                    }
                }
                fail(e);
                return;
            }
            // A dial file starts with the CRC-32 of the rest, then its width and height.
            CRC32 crc = new CRC32();
            // The CRC covers every byte after the first four; a file shorter than four bytes gives
            // an empty range, and the length check rejects it.
            crc.update(dial, Math.min(4, dial.length), Math.max(0, dial.length - 4));
            // A 100-byte file passes only when its first four bytes, read little-endian, equal the
            // CRC-32 of bytes 4 to 99.
            if (dial.length < 8 || Endian.Little.getUint32(dial, 0) != crc.getValue()) {
                fail(new IOException("not a watch face"));
                return;
            }
            callback.onPreparing(this);
            parts.add(dial);
            types.add(0);
            // Width and height are little-endian 16-bit values at bytes 4-5 and 6-7; for example,
            // 0x68 0x01 gives 360.
            int width = (dial[4] & 0xFF) | (dial[5] & 0xFF) << 8;
            int height = (dial[6] & 0xFF) | (dial[7] & 0xFF) << 8;
            // A null background array adds no parts.
            for (Bitmap bg : backgrounds != null ? backgrounds : new Bitmap[0]) {
                parts.add(png(fitBackgrounds ? Bitmap.createScaledBitmap(bg, width, height, true) : bg));
                types.add(1);
            }
            if (preview != null) {
                parts.add(png(preview));
                types.add(2);
            }
            for (byte[] p : parts) {
                // total is at least 8, since the dial passed the length check, so the progress
                // division never divides by zero.
                total += p.length;
            }
            startPart();
        }

        private static byte[] png(Bitmap bitmap) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }

        private void startPart() {
            byte[] p = parts.get(part);
            // The start frame has 11 bytes: face id at 0-3, part type at 4, background index at 5,
            // part length at 6-9 (both numbers little-endian) and the show flag at 10.
            byte[] v = new byte[11];
            Endian.Little.putUint32(v, 0, faceId);
            v[4] = (byte) (int) types.get(part);
            // Backgrounds start at part 1, after the dial, so part - 1 is their own index: the
            // second background, part 2, is sent as 1.
            v[5] = (byte) (types.get(part) == 1 ? part - 1 : 0);
            Endian.Little.putUint32(v, 6, p.length);
            v[10] = (byte) (showWhenDone ? 1 : 0);
            // Each part starts at offset 0; the content of the start frame's answer is ignored,
            // and the first piece follows.
            offset = 0;
            send(WatchFacePkt.KEY_PUSH_START, v, value -> sendPiece());
        }

        private void sendPiece() {
            byte[] p = parts.get(part);
            // Once the whole part is acknowledged, the end frame carries the part's CRC-32 as 4
            // little-endian bytes.
            if (offset == p.length) {
                CRC32 crc = new CRC32();
                crc.update(p);
                byte[] v = new byte[4];
                Endian.Little.putUint32(v, crc.getValue());
                send(WatchFacePkt.KEY_PUSH_END, v, value -> {
                    // The answer must begin with 1; an empty or different answer fails the push.
                    if (value.length == 0 || value[0] != 1) {
                        fail(new IOException("the watch refused the watch face"));
                    } else if (++part < parts.size()) {
                        startPart();
                    } else {
                        sPushingFlashData = false;
                        callback.onSuccess(this);
                    }
                });
                return;
            }
            // A 2500-byte part goes as pieces at offsets 0, 1024 and 2048, of 1024, 1024 and 452
            // bytes, then the end frame.
            int n = Math.min(PIECE, p.length - offset);
            byte[] v = new byte[4 + n];
            Endian.Little.putUint32(v, 0, offset);
            System.arraycopy(p, offset, v, 4, n);
            send(WatchFacePkt.KEY_PUSH_DATA, v, value -> {
                // Offset and progress move only after the watch answers, so progress counts
                // acknowledged bytes.
                offset += n;
                sent += n;
                // 100L keeps sent * 100 in long arithmetic; 1024 of 10000 bytes reports 10.
                callback.onProgress(this, (int) (sent * 100L / total));
                sendPiece();
            });
        }

        /**
         * Receives the value of the watch's answer to one frame.
         */
        private interface Next {
            void run(byte[] value);
        }

        private void send(int key, byte[] value, Next next) {
            // A cancel ends the chain here: the frame is not sent, and the callback hears
            // onCancelled.
            if (cancelled) {
                sPushingFlashData = false;
                callback.onCancelled(this);
                return;
            }
            FunDoPkt pkt = WatchFacePkt.newBuilder().setKey(key).setRandomId(null).setNeedResponse(true)
                    .setRsp(false).setValue(value).build();
            KCTBluetoothManager.getInstance().send(new Cmd(pkt), new Cmd.Listener() {
                @Override
                public void onResponse(BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> responsePkts) {
                    // Only the value of the first response packet is passed on.
                    next.run(((FunDoPkt) responsePkts.get(0)).getValue());
                }

                @Override
                public void onFailure(BluetoothLeDevice device, Conn conn, Cmd cmd, Throwable t) {
                    // A lost link fails the push as an I/O error with the link's reason.
                    fail(new IOException(t.getMessage(), t));
                }
            });
        }

        /**
         * Each error path ends here, and no further send follows, so the chain stops.
         */
        private void fail(Throwable t) {
            sPushingFlashData = false;
            callback.onError(this, t);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
    //endregion

    //region from the watch
    @Override
    public void onReceive(BluetoothLeDevice device, byte[] data) {
        // Tried in order: an L2 frame, then text starting with an ASCII capital, then a FunDo
        // packet; any other data is ignored.
        L2Bean bean = L2Bean.L2UnPack(data);
        if (bean != null) {
            onL2(bean);
        } else if (data.length > 0 && data[0] >= 'A' && data[0] <= 'Z') {
            onText(new String(data, StandardCharsets.UTF_8));
        } else if (data.length > 0 && (data[0] & 0xFF) == FunDoPkt.MAGIC) {
            FunDoPkt pkt = FunDoPkt.parse(data);
            // A FunDo watch's ECG history: a record each (its time in seconds), then the answer
            if (pkt instanceof EcgPkt && pkt.getKey() == EcgPkt.KEY_HISTORY_CONTENT) {
                // The content's first four bytes, little-endian, are the record's time in seconds,
                // so onRecord stores an Ecg row at that time.
                onRecord("ECG|" + Endian.Little.getUint32(pkt.getValue(), 0));
            } else if (pkt instanceof EcgPkt && pkt.getKey() == EcgPkt.KEY_SYNC_HISTORY_RSP) {
                onSyncEnd("ECG");
            }
        }
    }

    private void onL2(L2Bean bean) {
        if (bean.cmd == L2Send.CMD_DEVICE && bean.key == L2Send.KEY_DEVICE_INFO) {
            onDeviceInfo(new String(bean.value, StandardCharsets.UTF_8));
        } else if (bean.cmd == L2Send.CMD_SYNC && bean.key == L2Send.KEY_SYNC_END) {
            // The first value byte names the sync that ended; any byte other than the data or
            // step-history key is taken as ECG.
            onSyncEnd(bean.value[0] == L2Send.KEY_SYNC_DATA ? "DATA" : bean.value[0] == L2Send.KEY_SYNC_STEP_HISTORY ? "STEP" : "ECG");
        } else if (bean.cmd == L2Send.CMD_SYNC && bean.key == L2Send.KEY_SYNC_RECORD) {
            onRecord(new String(bean.value, StandardCharsets.UTF_8));
        } else if (bean.cmd == L2Send.CMD_SYNC && bean.key == L2Send.KEY_REAL_STEP) {
            onRealStep(new String(bean.value, StandardCharsets.UTF_8));
        } else if (bean.cmd == L2Send.CMD_NOTIFY && bean.key == L2Send.KEY_CONTACTS) {
            EventBus.getDefault().post(new MessageEvent.SyncConstants.Response());
        } else if (bean.cmd == L2Send.CMD_CONTROL && bean.key == L2Send.KEY_FIND_WATCH) {
            EventBus.getDefault().post(new MessageEvent.FindWatch());
        } else if (bean.cmd == L2Send.CMD_DEVICE && bean.key == EsimUtils.KEY_ESIM) {
            onESIMProfiles(new String(bean.value, StandardCharsets.UTF_8));
        }
    }

    private void onText(String text) {
        // Limit 2 splits at the first comma only, so a body with commas stays whole, such as the
        // feature list inside INFO.
        String[] parts = text.split(",", 2);
        // Unknown words are ignored; every case except FINDWATCH reads a body after the comma.
        switch (parts[0]) {
            case "INFO":
                onDeviceInfo(parts[1]);
                break;
            // The word after the first | picks the sync, e.g. "SYNC,END|STEP" ends the
            // step-history one.
            case "SYNC":
                // "SYNC,END|what[|from]"
                onSyncEnd(parts[1].split("\\|")[1]);
                break;
            case "DATA":
                onRecord(parts[1]);
                break;
            case "REALSTEP":
                onRealStep(parts[1]);
                break;
            case "FINDWATCH":
                EventBus.getDefault().post(new MessageEvent.FindWatch());
                break;
            case "ESIM":
                onESIMProfiles(parts[1]);
                break;
            case "CAMERA":
                // "CAMERA,TAKE" or "CAMERA,CLOSE": the watch's camera buttons
                MessageEvent.ImageCamera imageCamera = new MessageEvent.ImageCamera();
                // The body must be an exact ImageCamera.State name for valueOf.
                imageCamera.state = MessageEvent.ImageCamera.State.valueOf(parts[1]);
                // Sticky, so the camera screen sees the last button even if it registers later.
                EventBus.getDefault().postSticky(imageCamera);
                break;
        }
    }

    /**
     * "version|adaptation number|protocol version|hardware platform|feature,feature,...|weather level|bracelet type"
     */
    private void onDeviceInfo(String info) {
        // Limit -1 keeps trailing empty fields, so all seven entries exist even when the last ones
        // are empty; p[5] and p[6] must be integers.
        String[] p = info.split("\\|", -1);
        SharedPreUtil.savePre(this, "USER", "DEVICE_VERSION", p[0]);
        SharedPreUtil.savePre(this, "USER", "ADAPTATION_NUMBER", p[1]);
        SharedPreUtil.savePre(this, "USER", "PROTOCOL_VERSION", p[2]);
        SharedPreUtil.savePre(this, "USER", "HARDWARE_PLAT", p[3]);
        // Features "SLEEP,ECG" turn SLEEP and ECG on and every other flag off.
        setFeatures(p[4]);
        // Set after setFeatures, so the flags are updated before this turns true.
        ISSYNWATCHINFO = true;
        MessageEvent.DeviceFirmwareInfo firmwareInfo = new MessageEvent.DeviceFirmwareInfo();
        firmwareInfo.version = p[0];
        firmwareInfo.platformCode = SharedPreUtil.getAdaptationNumber(this);
        firmwareInfo.braceletType = Integer.parseInt(p[6]);
        EventBus.getDefault().postSticky(firmwareInfo);
        EventBus.getDefault().post(new MessageEvent.DeviceAdaptiveInfo());
        // The weather it takes, which asks for the weather
        KCTBluetoothManager.getInstance().setWeatherSupportType(Integer.parseInt(p[5]));
        MessageEvent.WeatherCompatInfo weatherCompatInfo = new MessageEvent.WeatherCompatInfo();
        weatherCompatInfo.devType = SharedPreUtil.getWatchType(this) == 3
                ? MessageEvent.WeatherCompatInfo.DevType.MTK : MessageEvent.WeatherCompatInfo.DevType.BLE;
        weatherCompatInfo.compat = p[5];
        EventBus.getDefault().postSticky(weatherCompatInfo);
        // ESIM_2 was just set from this info's list, so whether eSIM data is read depends on it.
        if (ESIM_2) {
            EsimUtils.send(this, EsimUtils.READ);
        }
        // A new connection syncs the watch's data; its end frees the device tab's sync icon
        syncData(false);
    }

    private void onESIMProfiles(String profiles) {
        // Sticky, and removed on disconnect, so isESIMReady follows the current connection.
        EventBus.getDefault().postSticky(new MessageEvent.ESIM.Ready(EsimUtils.parse(profiles)));
    }

    private void onSyncEnd(String what) {
        switch (what) {
            case "DATA":
                // Today's synced steps, which the home's step card of an L2 watch reads
                String date = sDate.format(new Date());
                // Sums today's step rows of the bound watch, skipping day-total rows; steps are
                // then cut to an int, kcal and km stay decimals.
                double[] sum = daySteps(DBHelper.getInstance(this), SharedPreUtil.getDeviceAddress(this), date);
                SharedPreUtil.savePre(this, "BLEWATCHDATA", "SYNRUN", String.valueOf((int) sum[0]));
                SharedPreUtil.savePre(this, "BLEWATCHDATA", "SYNCALORIE", String.valueOf(sum[1]));
                SharedPreUtil.savePre(this, "BLEWATCHDATA", "SYNDISTANCE", String.valueOf(sum[2]));
                SharedPreUtil.savePre(this, "BLEWATCHDATA", "WATCHSYNCTIME", date);
                // Ends the status that syncData posted, so the next non-forced sync can run.
                EventBus.getDefault().postSticky(new MessageEvent.DataSync.SyncStatus(false));
                if (mOxygenSynced) {
                    EventBus.getDefault().post(new MessageEvent.OnBloodOxygenDataUpdate());
                }
                if (mBloodPressureSynced) {
                    EventBus.getDefault().post(new MessageEvent.OnBloodPressureDataUpdate());
                }
                // Cleared after posting, so the next sync reports only what it stores.
                mOxygenSynced = mBloodPressureSynced = false;
                break;
            case "STEP":
                // Not sticky: only screens registered at this moment hear it.
                EventBus.getDefault().post(new MessageEvent.TodayStepHistorySynced());
                break;
            case "ECG":
                MessageEvent.Ecg.SyncMeasureHistory history = new MessageEvent.Ecg.SyncMeasureHistory();
                // Sticky, so the ECG history screen picks up the finish even if it opens
                // afterwards.
                history.stage = MessageEvent.Ecg.SyncMeasureHistory.Stage.ALL_COMPLETE;
                EventBus.getDefault().postSticky(history);
                break;
        }
    }

    /**
     * Stores a record the watch measured, "KIND|seconds|value|...", for the bound watch: STEP
     * steps[|kcal|km], SLEEP minutes|type, HEART bpm, HRV ms, OXYGEN percent, BP
     * systolic|diastolic, STRESS value, TEMP body[|surface], ECG (no value). What it measured by
     * itself counts as automatic.
     */
    private void onRecord(String record) {
        String[] v = record.split("\\|");
        Date time = new Date(Long.parseLong(v[1]) * 1000);
        String mac = SharedPreUtil.getDeviceAddress(this);
        // date and hour use the phone's default time zone, which these formats keep.
        String date = sDate.format(time);
        String hour = sHour.format(time);
        // The same yyyy-MM-dd HH:mm:ss text that the entity rows document.
        String binTime = date + " " + hour;
        DBHelper db = DBHelper.getInstance(this);
        switch (v[0]) {
            case "STEP":
                // kcal and km are optional; a missing one is stored as null.
                db.getRunDao().insertOrReplace(new RunData(null, mac, date, hour, binTime, v[2],
                        v.length > 3 ? v[3] : null, v.length > 4 ? v[4] : null, null, null, null));
                // For type 3, the day-total row is then rewritten from all of today's step rows,
                // this one included.
                if (SharedPreUtil.getWatchType(this) == 3) {
                    saveDayTotal(db, mac, date, hour, daySteps(db, mac, date));
                }
                break;
            case "SLEEP":
                // Minutes to milliseconds: 90 gives 5400000, so a start at 23:00:00 ends at
                // 00:30:00 the next day, while date stays the start's day.
                long length = Long.parseLong(v[2]) * 60000;
                Date end = new Date(time.getTime() + length);
                db.getSleepDao().insertOrReplace(new SleepData(null, mac, null, binTime,
                        sDate.format(end) + " " + sHour.format(end), String.valueOf(length), date, null, null, null, v[3]));
                break;
            case "HEART":
                db.getHearDao().insertOrReplace(new HearData(null, mac, date, hour, time, binTime, v[2], 1));
                break;
            case "HRV":
                db.getHrvDataDao().insertOrReplace(new HrvData(null, mac, binTime, time, Integer.parseInt(v[2])));
                break;
            case "ECG":
                // An ECG row keeps only the time, since the record carries no value.
                db.getDaoSession().getEcgDao().insertOrReplace(new Ecg(null, mac, date, time));
                break;
            case "OXYGEN":
                db.getOxygenDao().insertOrReplace(new Oxygen(null, mac, date, hour, v[2]));
                // Marks that this sync stored oxygen rows, so onSyncEnd posts the oxygen update
                // once.
                mOxygenSynced = true;
                break;
            case "BP":
                // v[3] must exist: systolic comes first, then diastolic.
                db.getBloodpressureDao().insertOrReplace(new Bloodpressure(null, mac, date, hour, v[2], v[3]));
                mBloodPressureSynced = true;
                break;
            case "STRESS":
                // One row a day, a value per half hour
                List<Stress> stresses = db.getStressDao().queryBuilder().where(StressDao.Properties.Mac.eq(mac),
                        StressDao.Properties.StressDate.eq(date)).list();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);
                // Half-hour slot from 0 to 47: 13:45 gives 13 * 2 + 45 / 30 = 27, and 23:59 gives
                // 47.
                int slot = calendar.get(Calendar.HOUR_OF_DAY) * 2 + calendar.get(Calendar.MINUTE) / 30;
                // A new day starts as 48 zero bytes, 0 meaning no value; an existing row keeps its
                // other slots.
                Stress stress = stresses.isEmpty() ? new Stress(null, mac, date, DateUtils.dayOf(time).getTime(), new byte[48]) : stresses.get(0);
                // A later record in the same half hour overwrites the slot.
                stress.getStressRaw()[slot] = (byte) Integer.parseInt(v[2]);
                // Updates the found row by its id, or inserts the new one.
                db.getStressDao().insertOrReplace(stress);
                break;
            case "TEMP":
                // No surface value is kept as 0, which the screens show as none
                db.getTemperatureDao().insertOrReplace(new Temperature(null, mac, date, time, binTime, 1,
                        Double.valueOf(v[2]), v.length > 3 ? Double.valueOf(v[3]) : 0d));
                break;
        }
    }

    /**
     * Keeps the day's steps, kcal and km in the row whose step is "0", where watch type 3 keeps
     * the day's totals.
     */
    private static void saveDayTotal(DBHelper db, String mac, String date, String hour, double[] sum) {
        List<RunData> days = db.getRunDao().queryBuilder().where(RunDataDao.Properties.Mac.eq(mac),
                RunDataDao.Properties.Date.eq(date), RunDataDao.Properties.Step.eq("0")).list();
        // Only the first matching row is used; a new row gets the record's hour and the date alone
        // as binTime.
        RunData day = days.isEmpty() ? new RunData(null, mac, date, hour, date, "0", null, null, null, null, null) : days.get(0);
        // Steps are cut to an int while kcal and km stay doubles, so 1234.0 steps are stored as
        // "1234".
        day.setDayStep(String.valueOf((int) sum[0]));
        day.setDayCalorie(String.valueOf(sum[1]));
        day.setDayDistance(String.valueOf(sum[2]));
        db.getRunDao().insertOrReplace(day);
    }

    /**
     * The day's steps, kcal and km in the bound watch's step rows (not the day-total rows).
     */
    private static double[] daySteps(DBHelper db, String mac, String date) {
        double[] sum = new double[3];
        // notEq("0") keeps the day-total row out of its own sum.
        for (RunData run : db.getRunDao().queryBuilder().where(RunDataDao.Properties.Mac.eq(mac),
                RunDataDao.Properties.Date.eq(date), RunDataDao.Properties.Step.notEq("0")).list()) {
            // Steps must be integer text, or parseInt throws.
            sum[0] += Integer.parseInt(run.getStep());
            sum[1] += Utils.toDouble(run.getCalorie());
            sum[2] += Utils.toDouble(run.getDistance());
        }
        return sum;
    }

    /**
     * The watch's live step count of today, "seconds|steps": kept with its kcal and km (from the
     * user's sex, height and weight) and the day, for the home's step card; a watch of type 3's
     * as the day's totals.
     */
    private void onRealStep(String report) {
        String[] v = report.split("\\|");
        int steps = Integer.parseInt(v[1]);
        // Defaults when nothing is stored: male, height 160, weight 60.
        boolean male = SharedPreUtil.getSex(this, true);
        int height = SharedPreUtil.getHeight(this, 160);
        int weight = SharedPreUtil.getWeight(this, 60);
        MessageEvent.PedometerData data = new MessageEvent.PedometerData();
        data.steps = steps;
        // The Utils results are divided by 1000 before storing, so a result of 250000 is kept as
        // 250.0.
        data.consume = (float) (Utils.calcConsumeBySteps(male, height, weight, steps, 0) / 1000.0);
        data.distance = (float) (Utils.calcDistanceBySteps(male, height, weight, steps, 0) / 1000.0);
        SharedPreUtil.savePre(this, "BLEWATCHDATA", "RUN", String.valueOf(steps));
        SharedPreUtil.savePre(this, "BLEWATCHDATA", "CALORIE", String.valueOf(data.consume));
        SharedPreUtil.savePre(this, "BLEWATCHDATA", "DISTANCE", String.valueOf(data.distance));
        Date time = new Date(Long.parseLong(v[0]) * 1000);
        // Only the date of the report's time is kept.
        SharedPreUtil.savePre(this, "BLEWATCHDATA", "WATCHTIME", sDate.format(time));
        EventBus.getDefault().post(data);
        if (SharedPreUtil.getWatchType(this) == 3) {
            // For type 3, the live totals overwrite the day-total row and replace the sums that
            // saveDayTotal took from the step rows.
            saveDayTotal(DBHelper.getInstance(this), SharedPreUtil.getDeviceAddress(this), sDate.format(time),
                    sHour.format(time), new double[]{steps, data.consume, data.distance});
            MessageEvent.MtkPedometerData mtkData = new MessageEvent.MtkPedometerData();
            mtkData.isDayStep = true;
            // Posted after the row is saved, so a reader finds the new totals.
            EventBus.getDefault().post(mtkData);
        }
    }

    /**
     * Sets each feature flag: on when its name is in the list.
     */
    private static void setFeatures(String names) {
        // Names must match exactly, with no trimming: " ECG" does not turn ECG on.
        List<String> on = Arrays.asList(names.split(","));
        // getFields returns public fields only, so private statics are never touched;
        // ISSYNWATCHINFO is skipped because it is not a feature.
        for (Field field : MainService.class.getFields()) {
            if (field.getType() == boolean.class && Modifier.isStatic(field.getModifiers())
                    && !field.getName().equals("ISSYNWATCHINFO")) {
                try {
                    field.setBoolean(null, on.contains(field.getName()));
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "setFeatures: " + field.getName(), e);
                }
            }
        }
    }
    //endregion

    /**
     * Whether the watch's eSIM data has been read on this connection (ESIM.Ready was posted).
     */
    public boolean isESIMReady() {
        return EventBus.getDefault().getStickyEvent(MessageEvent.ESIM.Ready.class) != null;
    }

    public static boolean isWoman() {
        // With no stored sex, the default true counts as male, so this returns false.
        return !SharedPreUtil.getSex(BTNotificationApplication.getInstance(), true);
    }
}
