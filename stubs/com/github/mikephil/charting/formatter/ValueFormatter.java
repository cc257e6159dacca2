// Stand-in for MPAndroidChart's ValueFormatter (not served here): turns an axis value into its label.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public abstract class ValueFormatter {
    /** Whole numbers without decimals, others with one. */
    public String getFormattedValue(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format(Locale.US, "%.1f", value);
    }
}
