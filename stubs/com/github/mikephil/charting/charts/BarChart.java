// Stand-in for MPAndroidChart's BarChart (not served here): draws each bar from zero, a stacked
// bar part by part in the set's colours, and the selected bar (or stack part) in the highlight
// colour. Bar values are not drawn (every screen turns them off).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    @Override
    protected float getXRangePadding() {
        return mData.getBarWidth() / 2;
    }

    /** The bar's parts as value ranges: {from, to} per stack part, or one for a plain bar. */
    private static float[][] parts(BarEntry e) {
        float[] vals = e.getYVals() == null ? new float[]{e.getY()} : e.getYVals();
        float[][] parts = new float[vals.length][];
        float positive = 0;
        float negative = 0;
        for (int k = 0; k < vals.length; k++) {
            if (vals[k] >= 0) {
                parts[k] = new float[]{positive, positive += vals[k]};
            } else {
                parts[k] = new float[]{negative, negative += vals[k]};
            }
        }
        return parts;
    }

    private void drawBar(Canvas canvas, float x, float from, float to) {
        float half = (xToPixel(mData.getBarWidth()) - xToPixel(0)) / 2;
        float top = yToPixel(Math.max(from, to));
        float bottom = yToPixel(Math.min(from, to));
        canvas.drawRect(xToPixel(x) - half, top, xToPixel(x) + half, bottom, mBarPaint);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (IBarDataSet set : mData.getDataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                if (e == null) {
                    continue;
                }
                float[][] parts = parts(e);
                for (int k = 0; k < parts.length; k++) {
                    mBarPaint.setColor(set.getColor(e.getYVals() == null ? j : k));
                    drawBar(canvas, e.getX(), parts[k][0], parts[k][1]);
                }
            }
        }
        if (mIndicesToHighlight == null) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            IBarDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            BarEntry e = (BarEntry) mData.getEntryForHighlight(h);
            if (set == null || e == null) {
                continue;
            }
            mBarPaint.setColor(set.getHighLightColor());
            mBarPaint.setAlpha(120);
            if (h.getStackIndex() >= 0 && e.getYVals() != null) {
                float[] part = parts(e)[h.getStackIndex()];
                drawBar(canvas, e.getX(), part[0], part[1]);
            } else {
                drawBar(canvas, e.getX(), e.getLow(), e.getHigh());
            }
        }
    }

    /** The top of the selected stack part, or of the whole bar. */
    @Override
    protected float getHighlightY(Entry e, Highlight h) {
        BarEntry bar = (BarEntry) e;
        if (h.getStackIndex() >= 0 && bar.getYVals() != null) {
            float[] part = parts(bar)[h.getStackIndex()];
            return Math.max(part[0], part[1]);
        }
        return bar.getHigh() > 0 ? bar.getHigh() : bar.getLow();
    }

    /** A tap on the bar itself is at distance 0. */
    @Override
    protected float distanceY(Entry e, float py) {
        BarEntry bar = (BarEntry) e;
        float top = yToPixel(bar.getHigh());
        float bottom = yToPixel(bar.getLow());
        return py < top ? top - py : py > bottom ? py - bottom : 0;
    }

    /** For a stacked bar, the part under the tap; above or below the bar, the nearest part. */
    @Override
    protected Highlight createHighlight(Entry e, int dataSetIndex, float py) {
        BarEntry bar = (BarEntry) e;
        if (bar.getYVals() == null) {
            return super.createHighlight(e, dataSetIndex, py);
        }
        float value = pixelToY(py);
        float[][] parts = parts(bar);
        int stackIndex = 0;
        float best = Float.MAX_VALUE;
        for (int k = 0; k < parts.length; k++) {
            float low = Math.min(parts[k][0], parts[k][1]);
            float high = Math.max(parts[k][0], parts[k][1]);
            float distance = value < low ? low - value : value > high ? value - high : 0;
            if (distance < best) {
                best = distance;
                stackIndex = k;
            }
        }
        return new Highlight(e.getX(), e.getY(), dataSetIndex, stackIndex);
    }
}
