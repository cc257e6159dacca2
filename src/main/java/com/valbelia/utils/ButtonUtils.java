package com.valbelia.utils;

import android.os.SystemClock;

/**
 * Guards against double taps.
 */
public class ButtonUtils {
    private static final long DIFF = 500;
    private static long lastClickTime;

    /**
     * @return true when this click follows the last one within 500 ms and should be ignored
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && time - lastClickTime < DIFF) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
