// Stand-in for MPAndroidChart's BarLineChartBase (not served here): what line and bar charts share.
// Each draw works the axis ranges out, lays the content area inside the axis labels, and draws the
// grid background, grid lines, limit lines, the data, the axis lines and the formatted labels.
// There is no zoom or drag, so those switches change nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Unlike the library, which sets axis ranges and view-port offsets when data changes, this stub
 * works them out inside drawChart. xToPixel, yToPixel, the marker position and the touch lookup
 * therefore use whatever the last draw laid out.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mGridBackgroundPaint = new Paint();

    {
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    private boolean mDrawGridBackground;
    protected final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    @Override
    public Paint getPaint(int which) {
        return which == PAINT_GRID_BACKGROUND ? mGridBackgroundPaint : super.getPaint(which);
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** How far the x range reaches past the first and last entry (half a bar for bar charts). */
    protected float getXRangePadding() {
        return 0f;
    }

    /** Draws the entries and the highlights, clipped to the content area. */
    protected abstract void drawData(Canvas canvas);

    /** Draws what may reach past the content area, such as the circles on a line. */
    protected void drawExtras(Canvas canvas) {
    }

    protected float xToPixel(float x) {
        RectF c = mViewPortHandler.getContentRect();
        return c.left + (x - mXAxis.getAxisMinimum()) / (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum()) * c.width();
    }

    /** The data sets all belong to the left axis, as no screen moves one to the right. */
    protected float yToPixel(float y) {
        RectF c = mViewPortHandler.getContentRect();
        return c.bottom - (y - mAxisLeft.getAxisMinimum()) / (mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum()) * c.height();
    }

    protected float pixelToY(float py) {
        RectF c = mViewPortHandler.getContentRect();
        return mAxisLeft.getAxisMinimum() + (c.bottom - py) / c.height() * (mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum());
    }

    /** The y the marker and the highlight line point to. */
    protected float getHighlightY(Entry e, Highlight h) {
        return e.getY();
    }

    /** Vertical distance in pixels from a tap to the entry. */
    protected float distanceY(Entry e, float py) {
        return Math.abs(yToPixel(e.getY()) - py);
    }

    protected Highlight createHighlight(Entry e, int dataSetIndex, float py) {
        return new Highlight(e.getX(), e.getY(), dataSetIndex);
    }

    /** The entry closest in x to the tap (closest in y among equal x), if within reach. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        Entry best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e == null) {
                    continue;
                }
                float dx = Math.abs(xToPixel(e.getX()) - x);
                float dy = distanceY(e, y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestSet = i;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        if (best == null || Math.hypot(bestDx, bestDy) > getMaxHighlightDistance()) {
            return null;
        }
        return createHighlight(best, bestSet, y);
    }

    @Override
    protected float[] getMarkerPosition(Entry e, Highlight h) {
        return new float[]{xToPixel(e.getX()), yToPixel(getHighlightY(e, h))};
    }

    private String[] labels(AxisBase axis, float[] values) {
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            texts[i] = axis.getValueFormatter().getFormattedValue(values[i]);
        }
        return texts;
    }

    private boolean drawsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float widest(String[] texts) {
        float width = 0;
        for (String text : texts) {
            width = Math.max(width, mTextPaint.measureText(text == null ? "" : text));
        }
        return width;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float pad = getXRangePadding();
        mXAxis.calculate(mData.getXMin() - pad, mData.getXMax() + pad);
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        float[] xValues = mXAxis.getLabelValues();
        float[] leftValues = mAxisLeft.getLabelValues();
        float[] rightValues = mAxisRight.getLabelValues();
        String[] xTexts = labels(mXAxis, xValues);
        String[] leftTexts = labels(mAxisLeft, leftValues);
        String[] rightTexts = labels(mAxisRight, rightValues);

        // Content area: a margin all round, plus room for the labels drawn outside it.
        float margin = dp(10f);
        float gap = dp(5f);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float left = margin;
        float right = margin;
        float top = margin;
        float bottom = margin;
        if (drawsLabels(mAxisLeft) && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            left += widest(leftTexts) + gap;
        }
        if (drawsLabels(mAxisRight) && mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            right += widest(rightTexts) + gap;
        }
        if (drawsLabels(mXAxis) && mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            top += textHeight + gap;
        } else if (drawsLabels(mXAxis) && mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            bottom += textHeight + gap;
        }
        mViewPortHandler.setContentRect(left, top, getWidth() - right, getHeight() - bottom);
        RectF c = mViewPortHandler.getContentRect();
        if (c.width() <= 0 || c.height() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            canvas.drawRect(c, mGridBackgroundPaint);
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            setLine(mXAxis.getGridColor(), 1f, mXAxis.getGridDashPathEffect());
            for (float v : xValues) {
                canvas.drawLine(xToPixel(v), c.top, xToPixel(v), c.bottom, mLinePaint);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            if (axis.isDrawGridLinesEnabled()) {
                setLine(axis.getGridColor(), 1f, axis.getGridDashPathEffect());
                for (float v : axis == mAxisLeft ? leftValues : rightValues) {
                    canvas.drawLine(c.left, yToPixel(v), c.right, yToPixel(v), mLinePaint);
                }
            }
            if (axis.isDrawZeroLineEnabled() && mAxisLeft.getAxisMinimum() <= 0 && mAxisLeft.getAxisMaximum() >= 0) {
                // The zero line here is always gray and 1 dp wide, while the library draws it in
                // the axis's own zero-line colour and width.
                setLine(Color.GRAY, 1f, null);
                canvas.drawLine(c.left, yToPixel(0), c.right, yToPixel(0), mLinePaint);
            }
            // This stub draws limit lines before the data, so bars and lines cover them, while the
            // library draws them over the data unless setDrawLimitLinesBehindData(true) is set.
            // Only Y-axis limit lines are drawn here; the library also draws those of the X axis.
            drawLimitLines(canvas, axis, c, gap);
        }

        int saved = canvas.save();
        canvas.clipRect(c);
        drawData(canvas);
        canvas.restoreToCount(saved);
        drawExtras(canvas);

        if (mXAxis.isEnabled()) {
            // Only TOP puts the axis line and labels at the top. BOTTOM_INSIDE, TOP_INSIDE and
            // BOTH_SIDED all get one bottom line with labels just inside it, where the library
            // puts TOP_INSIDE at the top and draws BOTH_SIDED on both edges.
            float lineY = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? c.top : c.bottom;
            if (mXAxis.isDrawAxisLineEnabled()) {
                setLine(mXAxis.getAxisLineColor(), mXAxis.getAxisLineWidth(), mXAxis.getAxisLineDashPathEffect());
                canvas.drawLine(c.left, lineY, c.right, lineY, mLinePaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                float baseline = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? c.bottom + gap - fm.ascent
                        : mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? c.top - gap - fm.descent : c.bottom - gap - fm.descent;
                mTextPaint.setColor(mXAxis.getTextColor());
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < xValues.length; i++) {
                    if (!TextUtils.isEmpty(xTexts[i])) {
                        canvas.drawText(xTexts[i], xToPixel(xValues[i]), baseline, mTextPaint);
                    }
                }
            }
        }
        drawYAxis(canvas, mAxisLeft, leftValues, leftTexts, true, c, gap);
        drawYAxis(canvas, mAxisRight, rightValues, rightTexts, false, c, gap);
    }

    private void setLine(int color, float widthDp, PathEffect effect) {
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(dp(widthDp));
        mLinePaint.setPathEffect(effect);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] values, String[] texts, boolean isLeft, RectF c, float gap) {
        if (!axis.isEnabled()) {
            return;
        }
        float lineX = isLeft ? c.left : c.right;
        if (axis.isDrawAxisLineEnabled()) {
            setLine(axis.getAxisLineColor(), axis.getAxisLineWidth(), axis.getAxisLineDashPathEffect());
            canvas.drawLine(lineX, c.top, lineX, c.bottom, mLinePaint);
        }
        if (!axis.isDrawLabelsEnabled()) {
            return;
        }
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(isLeft == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = isLeft == outside ? lineX - gap : lineX + gap;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (int i = 0; i < values.length; i++) {
            if (!TextUtils.isEmpty(texts[i])) {
                canvas.drawText(texts[i], x, yToPixel(values[i]) - (fm.ascent + fm.descent) / 2, mTextPaint);
            }
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis, RectF c, float gap) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (LimitLine ll : axis.getLimitLines()) {
            float y = yToPixel(ll.getLimit());
            // The limit line is always solid here, while the library applies a LimitLine's
            // dashed-line setting.
            setLine(ll.getLineColor(), ll.getLineWidth(), null);
            canvas.drawLine(c.left, y, c.right, y, mLinePaint);
            if (TextUtils.isEmpty(ll.getLabel())) {
                continue;
            }
            LimitLine.LimitLabelPosition p = ll.getLabelPosition();
            boolean onLeft = p == LimitLine.LimitLabelPosition.LEFT_TOP || p == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
            boolean onTop = p == LimitLine.LimitLabelPosition.LEFT_TOP || p == LimitLine.LimitLabelPosition.RIGHT_TOP;
            mTextPaint.setColor(ll.getTextColor());
            mTextPaint.setTextAlign(onLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(ll.getLabel(), onLeft ? c.left + gap : c.right - gap,
                    onTop ? y - gap - fm.descent : y + gap - fm.ascent, mTextPaint);
        }
    }
}
