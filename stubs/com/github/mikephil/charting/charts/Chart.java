// Stand-in for MPAndroidChart's Chart (not served here): the base of the charts. It draws the data
// plainly in onDraw, a tap (ACTION_UP) highlights the nearest entry, tells the listener and draws
// the marker there. There is no animation (animateY only redraws) and no zoom or drag.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends View {
    public static final int PAINT_GRID_BACKGROUND = 4;

    protected T mData;
    protected Highlight[] mIndicesToHighlight;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = Color.rgb(247, 189, 51);
    private boolean mTouchEnabled = true;
    private boolean mHighlightPerTapEnabled = true;
    private float mMaxHighlightDistance = 500f;
    private IMarker mMarker;
    private OnChartValueSelectedListener mSelectionListener;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint.setTextSize(dp(10f));
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Redraws; the data's own ranges are read again by its notifyDataChanged. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    /** In dp: a tap farther than this from every entry clears the selection. */
    public void setMaxHighlightDistance(float distance) {
        mMaxHighlightDistance = distance;
    }

    protected float getMaxHighlightDistance() {
        return dp(mMaxHighlightDistance);
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** No margins are kept beyond the chart's own. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    /** There is no drag, so nothing to slow down. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Paint getPaint(int which) {
        return null;
    }

    /** Sets the highlights without telling the listener; null clears them. */
    public void highlightValues(Highlight[] highlights) {
        mIndicesToHighlight = highlights == null || highlights.length == 0 ? null : highlights;
        invalidate();
    }

    /** Highlights the entry of the data set at x and tells the listener. */
    public void highlightValue(float x, int dataSetIndex) {
        Highlight h = new Highlight(x, Float.NaN, dataSetIndex);
        Entry e = mData == null ? null : mData.getEntryForHighlight(h);
        if (e == null) {
            select(null);
        } else {
            select(new Highlight(x, e.getY(), dataSetIndex));
        }
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    private void select(Highlight h) {
        mIndicesToHighlight = h == null ? null : new Highlight[]{h};
        if (mSelectionListener != null) {
            if (h == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(mData.getEntryForHighlight(h), h);
            }
        }
        invalidate();
    }

    /** The highlight a tap at this point makes, or null when no entry is near enough. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Where the marker of this highlighted entry points to, in pixels. */
    protected abstract float[] getMarkerPosition(Entry e, Highlight h);

    /** Draws the data, and everything around it, for the current size. */
    protected abstract void drawChart(Canvas canvas);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mHighlightPerTapEnabled && mData.isHighlightEnabled()) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            // A tap beside the entries, or on the highlighted one again, clears the selection.
            if (h == null || (mIndicesToHighlight != null && h.equalTo(mIndicesToHighlight[0]))) {
                select(null);
            } else {
                select(h);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                mTextPaint.setColor(mNoDataTextColor);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        drawChart(canvas);
        if (mDescription.isEnabled() && !TextUtils.isEmpty(mDescription.getText())) {
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - dp(5f), getHeight() - dp(5f), mTextPaint);
        }
        if (mMarker != null && mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                Entry e = mData.getEntryForHighlight(h);
                if (e != null) {
                    float[] pos = getMarkerPosition(e, h);
                    mMarker.refreshContent(e, h);
                    mMarker.draw(canvas, pos[0], pos[1]);
                }
            }
        }
    }
}
