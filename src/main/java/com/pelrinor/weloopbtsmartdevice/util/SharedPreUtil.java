package com.pelrinor.weloopbtsmartdevice.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: one SharedPreferences file per name ("USER", "weather", ...).
 */
public class SharedPreUtil {

    private static SharedPreferences getSp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String readPre(Context context, String file, String key) {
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
            editor.putString(key, String.valueOf(object));
        }
        editor.commit();
    }

    /**
     * Reads a value of the default's type; the default is returned when the key is not set.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getParam(Context context, String file, String key, T defaultObject) {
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
}
