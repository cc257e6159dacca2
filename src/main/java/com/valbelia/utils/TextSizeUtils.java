package com.valbelia.utils;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Sets a text size in dp, so titles keep their size whatever the system font scale.
 */
public class TextSizeUtils {

    public static void setAdaptiveTextSize(TextView textView, float size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
