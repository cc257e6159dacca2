/*
 * Passes debug messages straight to Android's log under the given tag.
 */
package com.pelrinor.weloopbtsmartdevice.util;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
