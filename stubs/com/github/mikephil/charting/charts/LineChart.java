// Stand-in for MPAndroidChart's LineChart (not served here): draws each line straight or as a
// horizontal bezier, its fill down to the fill formatter's value, its circles, and the highlight
// lines of the selected entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        for (ILineDataSet dataSet : mData.getDataSets()) {
            LineDataSet set = (LineDataSet) dataSet;
            Path line = new Path();
            float firstX = 0;
            float prevX = 0;
            float prevY = 0;
            boolean started = false;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e == null) {
                    continue;
                }
                float x = xToPixel(e.getX());
                float y = yToPixel(e.getY());
                if (!started) {
                    line.moveTo(x, y);
                    firstX = x;
                    started = true;
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float midX = (prevX + x) / 2;
                    line.cubicTo(midX, prevY, midX, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            if (!started) {
                continue;
            }
            if (set.isDrawFilledEnabled()) {
                float fillY = set.getFillFormatter() == null ? c.bottom
                        : yToPixel(set.getFillFormatter().getFillLinePosition(set, this));
                Path fill = new Path(line);
                fill.lineTo(prevX, fillY);
                fill.lineTo(firstX, fillY);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    int saved = canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) c.left, (int) c.top, (int) c.right, (int) c.bottom);
                    drawable.draw(canvas);
                    canvas.restoreToCount(saved);
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getFillColor());
                    mPaint.setAlpha(set.getFillAlpha());
                    canvas.drawPath(fill, mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            // The whole line is stroked in the set's first colour here, whereas MPAndroidChart
            // colours each linear segment by its own entry when the set holds more than one
            // colour.
            mPaint.setColor(set.getColor(0));
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, mPaint);
        }
        drawHighlights(canvas, c);
    }

    @Override
    protected void drawExtras(Canvas canvas) {
        for (ILineDataSet dataSet : mData.getDataSets()) {
            drawCircles(canvas, (LineDataSet) dataSet);
        }
    }

    private void drawCircles(Canvas canvas, LineDataSet set) {
        if (!set.isDrawCirclesEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            if (e == null) {
                continue;
            }
            float x = xToPixel(e.getX());
            float y = yToPixel(e.getY());
            mPaint.setColor(set.getCircleColor(j));
            canvas.drawCircle(x, y, dp(set.getCircleRadius()), mPaint);
            if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                // The hole is always painted white in this stub; MPAndroidChart paints it in the
                // set's circle hole colour.
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, dp(set.getCircleHoleRadius()), mPaint);
            }
        }
    }

    private void drawHighlights(Canvas canvas, RectF c) {
        if (mIndicesToHighlight == null) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            LineDataSet set = (LineDataSet) mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = mData.getEntryForHighlight(h);
            if (set == null || e == null) {
                continue;
            }
            float x = xToPixel(e.getX());
            float y = yToPixel(e.getY());
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setColor(set.getHighLightColor());
            // The stub always uses 0.5 dp, which is MPAndroidChart's default. MPAndroidChart reads
            // the width from the set's highlight line width, so a width set there has no effect
            // here.
            mLinePaint.setStrokeWidth(dp(0.5f));
            mLinePaint.setPathEffect(set.getDashPathEffectHighlight());
            if (set.isVerticalHighlightIndicatorEnabled()) {
                canvas.drawLine(x, c.top, x, c.bottom, mLinePaint);
            }
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                canvas.drawLine(c.left, y, c.right, y, mLinePaint);
            }
        }
    }
}
