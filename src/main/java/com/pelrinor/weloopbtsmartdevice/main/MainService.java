package com.pelrinor.weloopbtsmartdevice.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;

/**
 * The app's background service: it keeps the watch link.
 */
public class MainService extends Service {

    //region what the bound watch can do, as it told on connecting
    public static boolean ISSYNWATCHINFO;
    public static boolean CAMEAR, SHOW_CAMERA, FIRMWARE_SUPPORT, AUTO_HEART, BODYTEMPERATURE, ECG,
            MESSAGE_PUSH, SMS_NOTIFICATION, SEDENTARY_CLOCK, WATER_CLOCK, ALARM_CLOCK, FAZE_MODE,
            GESTURE_CONTROL, REMIND_MODE, POINTER_CALIBRATION, CUSTOM_CLOCK_DIAL_PUSH, DIAL_PUSH,
            SOS_CALL, ASSISTANT_INPUT, FAPIAO, SHOUKUANEWM, CONSTANTS, SYNCFREQUENTLYUSEDCONTACTS,
            ESIM_2, GPSINTERCONNECTION, SLEEP, BLOOD_PRESSURE, BLOOD_OXYGEN, STRESS, MENSTRUAL_CYCLE,
            BPCORRECTION;
    //endregion

    private static MainService sInstance;

    public static void start(Context context) {
        context.startService(new Intent(context, MainService.class));
    }

    public static MainService getInstance() {
        return sInstance;
    }

    /**
     * Writes a frame to the watch; "first" puts it ahead of the frames still waiting.
     */
    public static void writeToDevice(byte[] data, boolean first) {
        KCTBluetoothManager.getInstance().write(data, first);
    }

    public static boolean isWoman() {
        return !SharedPreUtil.getSex(BTNotificationApplication.getInstance(), true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    @Override
    public void onDestroy() {
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
