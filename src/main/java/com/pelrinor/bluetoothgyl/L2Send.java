package com.pelrinor.bluetoothgyl;

import android.content.Context;

import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;

import java.util.Locale;

/**
 * The L2 commands the app sends to a watch of type 2, and the keys of the frames it answers with.
 */
public class L2Send {

    public static final byte CMD_DEVICE = 1;
    public static final byte CMD_SETTING = 2;
    public static final byte CMD_SYNC = 3;
    public static final byte CMD_NOTIFY = 4;
    public static final byte CMD_CONTROL = 5;

    /** CMD_DEVICE: the watch's version, platform, protocol and features; unbinding. */
    public static final byte KEY_DEVICE_INFO = 1;
    public static final byte KEY_UNBIND = 2;
    /** CMD_SETTING: the user's sex, height and weight. */
    public static final byte KEY_USER_INFO = 20;
    /**
     * CMD_SYNC: a sync request (all data, step history from a time, ECG history); its end; from
     * the watch, a record it measured ("KIND|seconds|value|...") and its live step count
     * ("seconds|steps").
     */
    public static final byte KEY_SYNC_DATA = 1;
    public static final byte KEY_SYNC_STEP_HISTORY = 2;
    public static final byte KEY_SYNC_ECG = 3;
    public static final byte KEY_SYNC_END = 4;
    public static final byte KEY_SYNC_RECORD = 5;
    public static final byte KEY_REAL_STEP = 6;
    /** CMD_NOTIFY: an incoming call; the weather; a block of contacts. */
    public static final byte KEY_CALL = 70;
    public static final byte KEY_WEATHER = 72;
    public static final byte KEY_CONTACTS = 75;
    /** CMD_CONTROL: find the watch; open its camera; calibrate its hands. */
    public static final byte KEY_FIND_WATCH = 80;
    public static final byte KEY_TAKE_PHOTO = 81;
    public static final byte KEY_CALIBRATION = 82;

    public static void sendNotify(byte cmd, byte key, byte[] value) {
        MainService.writeToDevice(new L2Bean().L2Pack(cmd, key, value), false);
    }

    /**
     * A setting (CMD_SETTING) of the given key.
     */
    public static void sendNotify(byte key, byte[] value) {
        sendNotify(CMD_SETTING, key, value);
    }

    public static void sendTakephoto() {
        sendNotify(CMD_CONTROL, KEY_TAKE_PHOTO, new byte[]{1});
    }

    public static void getCalibration() {
        sendNotify(CMD_CONTROL, KEY_CALIBRATION, null);
    }

    public static void sendSyncEcg() {
        sendNotify(CMD_SYNC, KEY_SYNC_ECG, null);
    }

    /**
     * Sends the weather: the current temperature, then each day's low, high and weather code, a
     * byte each.
     */
    public static void sendWeather(int temp, int[] low, int[] high, int[] codes) {
        byte[] data = new byte[1 + 3 * codes.length];
        data[0] = (byte) temp;
        for (int i = 0; i < codes.length; i++) {
            data[1 + 3 * i] = (byte) low[i];
            data[2 + 3 * i] = (byte) high[i];
            data[3 + 3 * i] = (byte) codes[i];
        }
        sendNotify(CMD_NOTIFY, KEY_WEATHER, data);
    }

    /**
     * Sends the user's sex (0 man, 1 woman), height (cm), weight (kg) and birth date (the year in
     * two bytes, the month, the day; 2000-01-01 when none is kept).
     */
    public static void getUserInfoData(Context context) {
        String[] birth = SharedPreUtil.readPre(context, "USER", "BIRTH", "2000-01-01").split("-");
        int year = Integer.parseInt(birth[0]);
        byte[] data = new byte[7];
        data[0] = (byte) (SharedPreUtil.getSex(context, true) ? 0 : 1);
        data[1] = (byte) SharedPreUtil.getHeight(context, 160);
        data[2] = (byte) SharedPreUtil.getWeight(context, 60);
        data[3] = (byte) (year >> 8);
        data[4] = (byte) year;
        data[5] = (byte) Integer.parseInt(birth[1]);
        data[6] = (byte) Integer.parseInt(birth[2]);
        sendNotify(CMD_SETTING, KEY_USER_INFO, data);
    }

    /**
     * The watch's language: 0 Chinese, 1 English.
     */
    public static int getLanguageMode() {
        return "zh".equals(Locale.getDefault().getLanguage()) ? 0 : 1;
    }
}
