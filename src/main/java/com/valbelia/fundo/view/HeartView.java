/*
 * Plots the list given to setValue as a polyline with a ring at each point, scaling x by the
 * largest x and y by the largest y. One stroking paint draws both, so the points come out as
 * outlined circles. The path field is reset and rebuilt on every draw.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui2.home.HeartEntry;
import com.valbelia.fundo.util.UIUtil;

import java.util.List;

/**
 * 首页心率折线: the last heart rates as a line, x by position, y from 0 up to the highest
 * reading. Points with y 0 (no reading) are left out of the line.
 */
public class HeartView extends View {
    private Paint mPaint;
    private Path mPath = new Path();
    private List<HeartEntry> mValues;

    public HeartView(Context context) {
        this(context, null);
    }

    public HeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(UIUtil.dip2px(context, 2));
    }

    public void setValue(List<HeartEntry> values) {
        mValues = values;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mValues == null || mValues.isEmpty()) {
            return;
        }
        // Starting both maxima at 1 avoids dividing by zero when every x or y is 0. Entries
        // without a reading still count toward the x maximum.
        float maxX = 1;
        float maxY = 1;
        for (HeartEntry entry : mValues) {
            maxX = Math.max(maxX, entry.x);
            maxY = Math.max(maxY, entry.y);
        }
        // Twice the stroke width of padding leaves room for the rings, whose radius equals the
        // stroke width.
        float pad = mPaint.getStrokeWidth() * 2;
        float width = getWidth() - 2 * pad;
        float height = getHeight() - 2 * pad;
        mPath.reset();
        boolean first = true;
        mPaint.setColor(getResources().getColor(R.color.home_heart_color));
        for (HeartEntry entry : mValues) {
            if (entry.y <= 0) {
                continue;
            }
            float x = pad + width * entry.x / maxX;
            // Screen y grows downward, so the scaled value is subtracted from the bottom: height
            // 100, maximum 120 and y 60 give pad + 50.
            float y = pad + height - height * entry.y / maxY;
            if (first) {
                mPath.moveTo(x, y);
                first = false;
            } else {
                mPath.lineTo(x, y);
            }
            canvas.drawCircle(x, y, pad / 2, mPaint);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
