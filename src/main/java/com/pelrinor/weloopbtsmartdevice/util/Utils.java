package com.pelrinor.weloopbtsmartdevice.util;

import java.util.Locale;

public class Utils {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
