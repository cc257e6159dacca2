/*
 * Reads and writes SharedPreferences by file name and key. Most values, numbers included, are kept
 * as text and parsed back through toInt, while setParam and getParam pick a typed getter or setter
 * from the Java type of the value or default. The bound watch lives in file "USER", where an empty
 * MAC means no watch is bound. Writes use commit, so they finish on the caller's thread before
 * returning.
 */
package com.pelrinor.weloopbtsmartdevice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;

/**
 * The app's settings: one SharedPreferences file per name ("USER", "weather", ...).
 */
public class SharedPreUtil {

    private static SharedPreferences getSp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String readPre(Context context, String file, String key) {
        // A missing key reads as the empty string, which the bound-watch checks below rely on.
        return readPre(context, file, key, "");
    }

    public static String readPre(Context context, String file, String key, String defaultValue) {
        return getSp(context, file).getString(key, defaultValue);
    }

    public static void savePre(Context context, String file, String key, String value) {
        getSp(context, file).edit().putString(key, value).commit();
    }

    public static void setParam(Context context, String file, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context, file).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Strings and any other type land here and are stored as String.valueOf text. So a
            // null value becomes the text "null", and a Double is saved as text.
            editor.putString(key, String.valueOf(object));
        }
        editor.commit();
    }

    /**
     * Reads a value of the default's type; the default is returned when the key is not set.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getParam(Context context, String file, String key, T defaultObject) {
        // The default's runtime type picks the getter, so a key must be read with the type it was
        // saved with, or SharedPreferences throws ClassCastException. A null default takes the
        // String branch.
        SharedPreferences sp = getSp(context, file);
        Object value;
        if (defaultObject instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            value = sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            value = sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            value = sp.getFloat(key, (Float) defaultObject);
        } else {
            value = sp.getString(key, (String) defaultObject);
        }
        return (T) value;
    }

    //region the bound watch ("USER": MAC, SHOWMAC, WATCH and what the watch told of itself)
    public static boolean alreadyBoundDevice(Context context) {
        // Bound means a non-empty MAC, so a missing key means nothing is bound.
        return !TextUtils.isEmpty(readPre(context, "USER", "MAC"));
    }

    /**
     * The bound watch, or null when none is bound.
     */
    public static BluetoothLeDevice getDevice(Context context) {
        if (!alreadyBoundDevice(context)) {
            return null;
        }
        // WATCH 3 maps to the MTK category. Any other value, including 0 for an unset or
        // unparseable one, maps to BLE.
        return new BluetoothLeDevice(getDeviceName(context), readPre(context, "USER", "MAC"),
                getWatchType(context) == 3 ? BluetoothLeDevice.DEVICE_CATEGORY_MTK : BluetoothLeDevice.DEVICE_CATEGORY_BLE);
    }

    public static String getDeviceName(Context context) {
        return readPre(context, "USER", "DEVICE_NAME");
    }

    /**
     * The address the watch's data is kept under: SHOWMAC when the watch gave one, else MAC.
     */
    public static String getDeviceAddress(Context context) {
        String showMac = readPre(context, "USER", "SHOWMAC");
        return TextUtils.isEmpty(showMac) ? readPre(context, "USER", "MAC") : showMac;
    }

    /**
     * 1 FunDo, 2 L2, 3 MediaTek; 0 when no watch is bound.
     */
    public static int getWatchType(Context context) {
        return toInt(readPre(context, "USER", "WATCH"), 0);
    }

    public static int getHardwarePlat(Context context) {
        return toInt(readPre(context, "USER", "HARDWARE_PLAT"), 0);
    }

    public static int getAdaptationNumber(Context context) {
        return toInt(readPre(context, "USER", "ADAPTATION_NUMBER"), 0);
    }

    public static String getDeviceProtocolVersion(Context context) {
        return readPre(context, "USER", "PROTOCOL_VERSION");
    }

    public static String getDeviceVersion(Context context) {
        return readPre(context, "USER", "DEVICE_VERSION");
    }
    //endregion

    //region the user
    /**
     * True for a man: "SEX" is "0" for a man and another number for a woman.
     */
    public static boolean getSex(Context context, boolean defaultMale) {
        String sex = readPre(context, "USER", "SEX");
        // A missing SEX gives the caller's default. Text that is not a number parses to 0 and so
        // reads as a man, while "1.0" rounds to 1, a woman.
        return TextUtils.isEmpty(sex) ? defaultMale : toInt(sex, 0) == 0;
    }

    public static int getHeight(Context context, int defaultHeight) {
        return toInt(readPre(context, "USER", "HEIGHT"), defaultHeight);
    }

    public static int getWeight(Context context, int defaultWeight) {
        return toInt(readPre(context, "USER", "WEIGHT"), defaultWeight);
    }

    public static boolean isMetric(Context context) {
        // Only the exact text NO turns metric off; a missing key or any other value means metric.
        return !"NO".equals(readPre(context, "USER", "METRIC"));
    }
    //endregion

    private static int toInt(String value, int defaultValue) {
        try {
            // Parses as a float and rounds, so "170.6" gives 171. Null, empty or non-numeric text
            // throws, is caught, and gives the default.
            return Math.round(Float.parseFloat(value));
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
