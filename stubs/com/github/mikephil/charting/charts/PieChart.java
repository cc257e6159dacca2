// Stand-in for MPAndroidChart's PieChart (not served here): draws the slices by share of the total
// from the rotation angle, the highlighted slice pushed out by the selection shift, the
// translucent circle and the hole, and the centre text. Slice values and labels are not drawn (the
// screens turn values off and give no labels), and the pie does not rotate by touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadius = 50f;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mTransparentCircleRadius = 55f;
    private float mRotationAngle = 270f;
    private CharSequence mCenterText = "";
    private boolean mDrawCenterText = true;
    private float mCenterTextSize = 12f;
    private int mCenterTextColor = Color.BLACK;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    /** In degrees, clockwise from three o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /** In dp. */
    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    public void setEntryLabelColor(int color) {
    }

    public void setEntryLabelTextSize(float size) {
    }

    private RectF circleBox() {
        float shift = dp(mData.getDataSet().getSelectionShift());
        float radius = Math.max(0, Math.min(getWidth(), getHeight()) / 2f - shift);
        mViewPortHandler.setContentRect(getWidth() / 2f - radius, getHeight() / 2f - radius,
                getWidth() / 2f + radius, getHeight() / 2f + radius);
        return mViewPortHandler.getContentRect();
    }

    /** Start and sweep angle of each slice. */
    private float[][] slices() {
        PieDataSet set = mData.getDataSet();
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getY());
        }
        float[][] slices = new float[set.getEntryCount()][];
        float angle = mRotationAngle;
        for (int i = 0; i < slices.length; i++) {
            float sweep = total == 0 ? 0 : Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            slices[i] = new float[]{angle, sweep};
            angle += sweep;
        }
        return slices;
    }

    private boolean isHighlighted(int index) {
        if (mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                if ((int) h.getX() == index) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        RectF box = circleBox();
        float radius = box.width() / 2;
        float shift = dp(mData.getDataSet().getSelectionShift());
        float[][] slices = slices();
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < slices.length; i++) {
            mPaint.setColor(mData.getDataSet().getColor(i));
            RectF r = new RectF(box);
            if (isHighlighted(i)) {
                r.inset(-shift, -shift);
            }
            canvas.drawArc(r, slices[i][0], slices[i][1], true, mPaint);
        }
        if (mDrawHole) {
            if (mTransparentCircleRadius > mHoleRadius) {
                mPaint.setColor(mTransparentCircleColor);
                mPaint.setAlpha(mTransparentCircleAlpha);
                canvas.drawCircle(box.centerX(), box.centerY(), radius * mTransparentCircleRadius / 100f, mPaint);
            }
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(box.centerX(), box.centerY(), radius * mHoleRadius / 100f, mPaint);
        }
        if (mDrawCenterText && !TextUtils.isEmpty(mCenterText)) {
            mTextPaint.setColor(mCenterTextColor);
            mTextPaint.setTextSize(dp(mCenterTextSize));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // The text breaks only at newlines and is never wrapped in this stub, so a long line
            // can run past the hole. MPAndroidChart lays the centre text out with a StaticLayout
            // that also wraps it to fit inside the hole.
            String[] lines = mCenterText.toString().split("\n");
            float lineHeight = mTextPaint.getFontSpacing();
            float y = box.centerY() - lineHeight * (lines.length - 1) / 2 - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
            for (String line : lines) {
                canvas.drawText(line, box.centerX(), y, mTextPaint);
                y += lineHeight;
            }
            mTextPaint.setTextSize(dp(10f));
        }
    }

    /** The slice under the tap, between the hole and the rim; its index is the highlight's x. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        RectF box = circleBox();
        float distance = (float) Math.hypot(x - box.centerX(), y - box.centerY());
        float inner = mDrawHole ? box.width() / 2 * mHoleRadius / 100f : 0;
        if (distance > box.width() / 2 || distance < inner) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(y - box.centerY(), x - box.centerX()));
        float[][] slices = slices();
        for (int i = 0; i < slices.length; i++) {
            float from = ((angle - slices[i][0]) % 360f + 360f) % 360f;
            if (from < slices[i][1]) {
                return new Highlight(i, mData.getDataSet().getEntryForIndex(i).getY(), 0);
            }
        }
        return null;
    }

    /** The middle of the slice, halfway between the hole and the rim. */
    @Override
    protected float[] getMarkerPosition(Entry e, Highlight h) {
        RectF box = circleBox();
        float[] slice = slices()[(int) h.getX()];
        double angle = Math.toRadians(slice[0] + slice[1] / 2);
        float r = box.width() / 2 * (1 + (mDrawHole ? mHoleRadius / 100f : 0)) / 2;
        return new float[]{box.centerX() + r * (float) Math.cos(angle), box.centerY() + r * (float) Math.sin(angle)};
    }
}
