/*
 * Converts dp and sp sizes to pixels with the screen's density factors, rounding to the nearest
 * pixel.
 */
package com.valbelia.fundo.util;

import android.content.Context;

public class UIUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 3 dp at density 1.5 gives 4.5 + 0.5, which casts to 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
