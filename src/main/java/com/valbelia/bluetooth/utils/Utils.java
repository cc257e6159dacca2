package com.valbelia.bluetooth.utils;

public class Utils {

    /**
     * The throwable's class and message, for logs.
     */
    public static String getThrowableMessage(Throwable t) {
        if (t == null) {
            return "null";
        }
        return t.getClass().getSimpleName() + ": " + t.getMessage();
    }
}
