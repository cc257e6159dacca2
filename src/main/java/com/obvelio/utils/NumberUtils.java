package com.obvelio.utils;

public class NumberUtils {

    /**
     * The number the text holds, or 0 when it holds none.
     */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }
}
