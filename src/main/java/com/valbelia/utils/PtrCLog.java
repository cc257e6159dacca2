/*
 * Forwards debug messages to android.util.Log, under the caller's tag or under the fixed tag
 * PtrCLog when no tag is given.
 */
package com.valbelia.utils;

import android.util.Log;

public class PtrCLog {
    private static final String TAG = "PtrCLog";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
