/*
 * Reads a boolean from a private SharedPreferences file, and returns the default when the key is
 * absent.
 */
package com.valbelia.utils;

import android.content.Context;

public class SPUtils {

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
