package com.obvelio.utils;

import java.util.Locale;

/**
 * 配速工具
 */
public class PaceUtils {

    /**
     * Seconds as minutes and seconds, e.g. 330 gives "05:30" and 3725 gives "62:05".
     */
    public static String seconds2mmss(long seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
