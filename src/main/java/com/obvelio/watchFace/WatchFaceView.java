/*
 * Draws a loaded dial scaled to the view. The setters store live values such as steps, weather and
 * the link state, then call invalidate. onDraw scales the canvas from dial pixels to view pixels
 * and paints each BACKGROUND element's first icon. It then draws the other elements, picking icons
 * from the stored state and formatting text from the current time and values. The face's preview
 * field is never read.
 */
package com.obvelio.watchFace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Draws a dial as the watch would show it now, with the values it is given.
 */
public class WatchFaceView extends View {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so both arrays must start at Sunday and hold
     * seven names.
     */
    private static final String[] WEEK_ZH = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] WEEK_EN = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Shared by every draw; onDraw resets its colour and text size each time, and the icons are
     * drawn with it too.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WatchFace mWatchFace;
    private boolean mUseMetric = true;
    /** 0 Chinese, 1 English */
    private int mLanguageMode = 1;
    private boolean mBtConnected;
    private long mSteps;
    private float mCalories;
    /**
     * Kilometres; converted to miles at draw time when mUseMetric is false.
     */
    private float mDistance;
    private int mTemperatureCurrent;
    private int mTemperatureLow;
    private int mTemperatureHigh;
    /**
     * Used directly as the weather element's icon index; a value with no matching icon draws
     * nothing.
     */
    private int mWeatherPhenomenon;

    public WatchFaceView(Context context) {
        super(context);
    }

    public WatchFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWatchFace(WatchFace watchFace) {
        mWatchFace = watchFace;
        // Each setter invalidates so the next frame shows the new value; View.invalidate expects
        // the UI thread.
        invalidate();
    }

    public void setUseMetric(boolean useMetric) {
        mUseMetric = useMetric;
        invalidate();
    }

    public void setLanguageMode(int languageMode) {
        mLanguageMode = languageMode;
        invalidate();
    }

    public void setBtConnected(boolean btConnected) {
        mBtConnected = btConnected;
        invalidate();
    }

    public void setSteps(long steps) {
        mSteps = steps;
        invalidate();
    }

    public void setCalories(float calories) {
        mCalories = calories;
        invalidate();
    }

    public void setDistance(float distance) {
        mDistance = distance;
        invalidate();
    }

    public void setWeatherTemperatureCurrent(int temperature) {
        mTemperatureCurrent = temperature;
        invalidate();
    }

    public void setWeatherTemperatureLow(int temperature) {
        mTemperatureLow = temperature;
        invalidate();
    }

    public void setWeatherTemperatureHigh(int temperature) {
        mTemperatureHigh = temperature;
        invalidate();
    }

    public void setWeatherPhenomenon(int phenomenon) {
        mWeatherPhenomenon = phenomenon;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero dial size would make the scale below infinite, so nothing is drawn until a sized
        // face is set.
        if (mWatchFace == null || mWatchFace.width == 0 || mWatchFace.height == 0) {
            return;
        }
        canvas.save();
        // Each axis scales on its own: a 240x240 dial in a 480x360 view scales by 2 and 1.5, so
        // (10, 20) lands at (20, 30).
        canvas.scale(getWidth() / (float) mWatchFace.width, getHeight() / (float) mWatchFace.height);
        mPaint.setColor(Color.WHITE);
        // In dial units and scaled with the canvas: a dial 240 pixels high gets text 20 high.
        mPaint.setTextSize(mWatchFace.height / 12f);
        // Read once so every element of this frame shows the same instant.
        Calendar now = Calendar.getInstance();
        // Backgrounds go first so the second pass paints over them; the switch has no background
        // case, so none is drawn twice.
        for (WatchFace.Element e : mWatchFace.elements) {
            if (e.type == WatchFace.TYPE_BACKGROUND) {
                drawIcon(canvas, e, 0);
            }
        }
        for (WatchFace.Element e : mWatchFace.elements) {
            switch (e.type) {
                case WatchFace.TYPE_WEATHER:
                    drawIcon(canvas, e, mWeatherPhenomenon);
                    break;
                case WatchFace.TYPE_BLUETOOTH:
                    drawIcon(canvas, e, mBtConnected ? 1 : 0);
                    break;
                case WatchFace.TYPE_TIME:
                    // 24-hour clock; drawText puts the baseline, not the top, at e.y, unlike
                    // drawBitmap.
                    canvas.drawText(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(now.getTime()), e.x, e.y, mPaint);
                    break;
                case WatchFace.TYPE_DATE:
                    String[] week = mLanguageMode == 0 ? WEEK_ZH : WEEK_EN;
                    // Sunday is DAY_OF_WEEK 1, hence index 0; any language mode other than 0 shows
                    // the English names.
                    canvas.drawText(new SimpleDateFormat("MM/dd ", Locale.ENGLISH).format(now.getTime())
                            + week[now.get(Calendar.DAY_OF_WEEK) - 1], e.x, e.y, mPaint);
                    break;
                case WatchFace.TYPE_STEPS:
                    canvas.drawText(String.valueOf(mSteps), e.x, e.y, mPaint);
                    break;
                case WatchFace.TYPE_CALORIES:
                    // Rounded to whole kilocalories: 123.6 shows as "124 kcal".
                    canvas.drawText(String.format(Locale.ENGLISH, "%.0f kcal", mCalories), e.x, e.y, mPaint);
                    break;
                case WatchFace.TYPE_DISTANCE:
                    // 5 km shows as "5.00 km", or in imperial units as 5 × 0.621371 = "3.11 mi".
                    canvas.drawText(mUseMetric ? String.format(Locale.ENGLISH, "%.2f km", mDistance)
                            : String.format(Locale.ENGLISH, "%.2f mi", mDistance * 0.621371f), e.x, e.y, mPaint);
                    break;
                case WatchFace.TYPE_TEMPERATURE:
                    // Temperatures are drawn as given, with no unit conversion.
                    canvas.drawText(mTemperatureCurrent + "°", e.x, e.y, mPaint);
                    break;
                case WatchFace.TYPE_TEMPERATURE_RANGE:
                    canvas.drawText(mTemperatureLow + "~" + mTemperatureHigh + "°", e.x, e.y, mPaint);
                    break;
            }
        }
        // Undoes the scale so it does not carry over to later drawing on this canvas.
        canvas.restore();
    }

    private void drawIcon(Canvas canvas, WatchFace.Element e, int index) {
        // Skips out-of-range indexes and missing bitmaps, leaving that spot blank.
        if (e.icons != null && index >= 0 && index < e.icons.length && e.icons[index].image != null) {
            Bitmap image = e.icons[index].image;
            canvas.drawBitmap(image, e.x, e.y, mPaint);
        }
    }
}
