package com.pelrinor.weloopbtsmartdevice.util;

import android.content.Context;

/**
 * String settings in a named SharedPreferences file (the same files as SharedPreUtil).
 */
public class UTIL {

    public static String readPre(Context context, String file, String key) {
        return SharedPreUtil.readPre(context, file, key);
    }

    public static void savePre(Context context, String file, String key, String value) {
        SharedPreUtil.savePre(context, file, key, value);
    }
}
