// Stand-in for MPAndroidChart's BarEntry (not served here): a bar, plain or stacked; a stacked
// bar's y is the sum of its stack.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals, true) + sum(vals, false));
        yVals = vals;
    }

    public float[] getYVals() {
        return yVals;
    }

    /** Lowest value the bar reaches: the sum of its negative parts, or y itself. */
    public float getLow() {
        return yVals == null ? Math.min(getY(), 0) : sum(yVals, false);
    }

    /** Highest value the bar reaches: the sum of its positive parts, or y itself. */
    public float getHigh() {
        return yVals == null ? Math.max(getY(), 0) : sum(yVals, true);
    }

    private static float sum(float[] vals, boolean positive) {
        float sum = 0;
        if (vals != null) {
            for (float v : vals) {
                if (positive == (v >= 0)) {
                    sum += v;
                }
            }
        }
        return sum;
    }
}
