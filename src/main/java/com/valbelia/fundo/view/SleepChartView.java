/*
 * Draws a sleep-stage chart in which each SleepData record becomes a horizontal band whose row
 * comes from its parsed sleep type and whose width is its length in minutes times a pixel scale.
 * All bands are traced into one closed path with rounded corners and vertical links between rows,
 * and the path is filled with a vertical gradient. Callers hand records to updateDataAndRefresh,
 * which copies them and invalidates the view. Every onDraw then calls resetDefaultParam to derive
 * row heights, the start offset diffX and the scale from the current size and data. It then draws
 * the dashed axis with hour labels and, shifted by diffX, the band path and highlight. When touch
 * is enabled, a tap toggles highlight lines with time markers at both ends of the data and reports
 * the record under the tap to an OnValueSelectListener.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvelio.utils.Log;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;
import com.valbelia.utils.DateUtils;
import com.pelrinor.weloopbtsmartdevice.data.greendao.SleepData;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Row k's band runs from defaultPaddingTop + k × (line height + link height) down by one line
 * height; all padding, size and width fields are read as pixels.
 */
public final class SleepChartView extends View {
    private static final String TAG = "SleepChartView";

    /** 间隔时间 */
    private static final int INTERVAL_TIME = 20;

    /**
     * Kept for resource colors and for dp and sp conversions during paint setup and drawing.
     */
    private final Context mContext;

    /**
     * The default radius of arcs.
     */
    private float defaultRadius           = 20f;
    /**
     * The default length of draw a line.
     */
    private float defaultLineHeight       = 80f;
    /**
     * The default width of links.
     */
    private float defaultLinkWidth        = 5f;
    /**
     * The default length of links.
     */
    private float defaultLinkHeight       = 100f;
    /**
     * The default padding of left side.
     */
    private float defaultPaddingLeft      = 10f;
    /**
     * The default padding of right side.
     */
    private float defaultPaddingRight     = 10f;
    /**
     * The default padding of top side.
     */
    private float defaultPaddingTop       = 10f;
    /**
     * The default padding of bottom side.
     */
    private float defaultPaddingBottom    = 10f;
    /**
     * The default value of the scaling of x axis.
     */
    private float defaultScaleX           = 0f;
    /**
     * The default value of sleep type counts.
     */
    private int   defaultTypeCount        = 4;
    /**
     * The default value of sleep data.
     */
    private List<SleepData> sleepDataList = new ArrayList<>();
    /**
     * Parses each record's start and end strings in the pattern above; every parse site catches
     * the failure and either falls back to a default or skips the rest of that step, so a bad time
     * never stops onDraw.
     */
    private final SimpleDateFormat simpleDateFormat = Utils.setSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The default format time.
     */
    private final SimpleDateFormat sdf_HHmm         = Utils.setSimpleDateFormat("HH:mm");
    /**
     * The default value of the interval between lines in xAxis.
     */
    private float defaultBottomLineIntervalBlank    = 10f;
    /**
     * The default value of the length of line in xAxis.
     */
    private float defaultBottomLineIntervalLine     = 10f;
    /**
     * The default  value of margin bottom of xAxis.
     */
    private float defaultXAxisMarginBottom          = 50f;
    /**
     * The default value of margin bottom of xAxis legend.
     */
    private float defaultXAxisLegendMarginBottom    = 0f;
    /**
     * The default value of font size of xAxis legend.
     */
    private float defaultXAxisLegendFontSize        = 10f;
    /**
     * The default value of font color of x axis legend.
     */
    private int   defaultXAxisLegendFontColor       = Color.parseColor("#cccccc");
    /**
     * The default value of line color of xAxis.
     */
    private int   defaultXAxisLineColor             = Color.parseColor("#cccccc");
    /**
     * The default width of line width.
     */
    private float defaultXAxisLineWidth             = 2f;
    /**
     * The default width of line width of xAxis legend.
     */
    private float defaultXAxisLegendWidth           = 2f;
    /**
     * The paint of xAxis legend.
     */
    Paint xAxisLegendPaint = new Paint();
    /**
     * The paint of xAxis line.
     */
    Paint xAxisLinePaint   = new Paint();

    /**
     * Ratio between line and link.
     */
    private       float defaultLinkAndLineRatio        = 1f;

    /**
     * Floor in minutes that getSleepWidth applies when formatMinWidth is true, so a 3-minute
     * record is laid out 10 minutes wide; the true total used for the hour padding ignores this
     * floor.
     */
    private int MIN_WIDTH = 10;
    /**
     * Pixels between the left padding and the first record's start, i.e. the share of the width
     * standing for the minutes since the start's whole hour; onDraw translates by it, and
     * drawMarker and getSleepDataAt offset by it as well.
     */
    private float diffX;

    /**
     * Starts each frame as the width inside the left and right padding, then shrinks to the part
     * covering only the recorded minutes; drawHighlightEnd puts the right line at its end.
     */
    private float  validContainerTotalWidth;

    /**
     * Goes through the longer constructors with null attributes, so every default above stays.
     */
    public SleepChartView(Context context) {
        this(context, null);
    }

    public SleepChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * initDefaultParam's attribute lookup does not pass defStyleAttr or defStyleRes; those only
     * reach View.
     */
    public SleepChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        if (attrs != null) {
            initDefaultParam(context, attrs);
        }
    }

    private void initDefaultParam(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SleepChartView);
        if (attributes != null) {
            // Each getter falls back to the field's current value, so an attribute left unset
            // keeps the default above.
            defaultRadius = attributes.getFloat(R.styleable.SleepChartView_defaultRadius, defaultRadius);
            defaultLinkWidth = attributes.getFloat(R.styleable.SleepChartView_defaultLinkWidth, defaultLinkWidth);
            defaultLinkAndLineRatio = attributes.getFloat(R.styleable.SleepChartView_defaultLineLinkRatio, defaultLinkAndLineRatio);
            defaultTypeCount = attributes.getInt(R.styleable.SleepChartView_defaultTypeCount, defaultTypeCount);

            // Most specific attribute wins: the inner call reads defaultDirectionPadding, the
            // middle lets defaultVertiverticalPadding override it, and the outer lets
            // defaultTopPadding override both. With only direction 8 and top 4 set, top becomes 4
            // and bottom 8.
            defaultPaddingTop = attributes.getFloat(R.styleable.SleepChartView_defaultTopPadding,
                                                    defaultPaddingTop = attributes.getFloat(R.styleable.SleepChartView_defaultVertiverticalPadding,
                                                                                            defaultPaddingTop = attributes.getFloat(R.styleable.SleepChartView_defaultDirectionPadding, defaultPaddingTop)));
            defaultPaddingBottom = attributes.getFloat(R.styleable.SleepChartView_defaultBottomPadding,
                                                       defaultPaddingBottom = attributes.getFloat(R.styleable.SleepChartView_defaultVertiverticalPadding,
                                                                                                  defaultPaddingBottom = attributes.getFloat(R.styleable.SleepChartView_defaultDirectionPadding, defaultPaddingBottom)));
            // Same nesting for the sides, with defaultDirectionHorizontalPadding between the
            // all-sides attribute and the per-side one.
            defaultPaddingLeft = attributes.getFloat(R.styleable.SleepChartView_defaultLeftPadding,
                                                     defaultPaddingLeft = attributes.getFloat(R.styleable.SleepChartView_defaultDirectionHorizontalPadding,
                                                                                              defaultPaddingLeft = attributes.getFloat(R.styleable.SleepChartView_defaultDirectionPadding, defaultPaddingLeft)));
            defaultPaddingRight = attributes.getFloat(R.styleable.SleepChartView_defaultRightPadding,
                                                      defaultPaddingRight = attributes.getFloat(R.styleable.SleepChartView_defaultDirectionHorizontalPadding,
                                                                                                defaultPaddingRight = attributes.getFloat(R.styleable.SleepChartView_defaultDirectionPadding, defaultPaddingRight)));
            defaultBottomLineIntervalBlank = attributes.getFloat(R.styleable.SleepChartView_defaultBottomLineIntervalBlank, defaultBottomLineIntervalBlank);
            defaultBottomLineIntervalLine = attributes.getFloat(R.styleable.SleepChartView_defaultBottomLineIntervalLine, defaultBottomLineIntervalLine);
            defaultXAxisMarginBottom = attributes.getFloat(R.styleable.SleepChartView_defaultXAxisMarginBottom, defaultXAxisMarginBottom);
            defaultXAxisLegendMarginBottom = attributes.getFloat(R.styleable.SleepChartView_defaultXAxisLegendMarginBottom, defaultXAxisLegendMarginBottom);
            defaultXAxisLegendFontColor = attributes.getColor(R.styleable.SleepChartView_defaultXAxisLegendFontColor, defaultXAxisLegendFontColor);
            defaultXAxisLineColor = attributes.getColor(R.styleable.SleepChartView_defaultXAxisLineColor, defaultXAxisLineColor);
            defaultXAxisLineWidth = attributes.getFloat(R.styleable.SleepChartView_defaultXAxisLineWidth, defaultXAxisLineWidth);
            defaultXAxisLegendWidth = attributes.getFloat(R.styleable.SleepChartView_defaultXAxisLegendWidth, defaultXAxisLegendWidth);
            // Comes after the last read; the typed array is not used past this point.
            attributes.recycle();
        }
    }

    /**
     * Recalculates line and link heights, the start offset and the x axis scale, and sets up the paints.
     */
    private void resetDefaultParam() {
        // Reads the size on every call, and onDraw calls this before each frame, so a resize or
        // new data needs no separate recompute.
        int width = getWidth();
        int height = getHeight();
        // 充满整个Layout的宽
        validContainerTotalWidth = (width - defaultPaddingLeft - defaultPaddingRight);
        // Both heights split the padded height into defaultTypeCount lines and one fewer links,
        // with link = ratio × line; 4 types at ratio 1 over 700 px give 100 px each.
        defaultLinkHeight = (height - defaultPaddingTop - defaultPaddingBottom) / (defaultTypeCount - 1 + defaultTypeCount / defaultLinkAndLineRatio);
        defaultLineHeight = (height - defaultPaddingTop - defaultPaddingBottom) / (defaultTypeCount + (defaultTypeCount - 1) * defaultLinkAndLineRatio);

        // With a zero width or height, diffX and defaultScaleX keep their previous values, while
        // the paints below are still set.
        if (height != 0 && width != 0) {
            double x2 = 0;
            double x2_not_format_min = 0;
            // x2 sums record lengths with the 10-minute floor and sets the scale;
            // x2_not_format_min sums the true lengths and sets the share of the hour padding.
            for (SleepData data : sleepDataList) {
                x2 += getSleepWidth(data);
                x2_not_format_min += getSleepWidth(data, false);
            }
            // Height taken by defaultTypeCount links, subtracted when the line height is
            // recomputed below.
            double x1SUM = defaultTypeCount * defaultLinkHeight;

            // get(0) relies on onDraw returning early for an empty list.
            try {
                // 取一天的起始点
                Date start = simpleDateFormat.parse(sleepDataList.get(0).getStarttimes());
                Date end = simpleDateFormat.parse(sleepDataList.get(sleepDataList.size() - 1).getEndTime());
                Calendar calendarStart = Calendar.getInstance();
                calendarStart.setTime(start);
                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.setTime(end);

                // Minutes from the start's whole hour to the first start, seconds dropped by
                // integer division: 23:17:40 gives 1060 / 60 = 17.
                int startPadding = (calendarStart.get(Calendar.MINUTE) * 60 + calendarStart.get(Calendar.SECOND)) / 60;
                // Minutes from the last end to the next whole hour: 06:42:30 gives (18 × 60 − 30)
                // / 60 = 17; an end at minute 0 and second 0 gives 60.
                int endPadding = ((60 - calendarEnd.get(Calendar.MINUTE)) * 60 - calendarEnd.get(Calendar.SECOND)) / 60;

                // The span shown is padding minutes plus true record minutes. Example: 17 + 17 +
                // 466 = 500 minutes over 1000 px gives diffX 34 and a valid width of 1000 − 68 =
                // 932; if the floored total is also 466, the scale is 2 px per minute.
                double all = startPadding + endPadding + x2_not_format_min;
                // 补齐偏移量 起始时间的偏移
                diffX = (float) ((startPadding / all) * validContainerTotalWidth);
                // The cast truncates to whole pixels before the scale is taken from it.
                validContainerTotalWidth = (int) (validContainerTotalWidth - ((startPadding + endPadding) / all) * validContainerTotalWidth);
                // 比例尺
                defaultScaleX = (float) (validContainerTotalWidth / x2);

                // Recomputed so that defaultTypeCount lines and as many links fill the padded
                // height: with 700 px and 100 px links, (700 − 400) / 4 = 75. On a parse failure
                // the value from the start of this call stays.
                defaultLineHeight = (float) ((height - defaultPaddingTop - defaultPaddingBottom - x1SUM) / defaultTypeCount);
                Log.v(TAG, String.format("defaultRadius %f defaultLineHeight %f defaultLinkWidth %f defaultLinkHeight %f defaultPaddingLeft %f defaultPaddingRight %f defaultPaddingTop %f defaultPaddingBottom %f defaultScaleX %f",
                                         defaultRadius, defaultLineHeight, defaultLinkWidth, defaultLinkHeight, defaultPaddingLeft, defaultPaddingRight, defaultPaddingTop, defaultPaddingBottom, defaultScaleX));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Paints are set again on every frame, so attribute colors and widths apply from the first
        // draw; the legend text size is converted from dp here.
        xAxisLegendPaint.setColor(defaultXAxisLegendFontColor);
        xAxisLegendPaint.setStrokeWidth(defaultXAxisLegendWidth);
        xAxisLegendPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        xAxisLegendPaint.setTextSize(dip2px(getContext(), defaultXAxisLegendFontSize));
        xAxisLegendPaint.setAntiAlias(true);

        xAxisLinePaint.setColor(defaultXAxisLineColor);
        xAxisLinePaint.setStrokeWidth(defaultXAxisLineWidth);
        xAxisLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        xAxisLinePaint.setAntiAlias(true);

        // highlight
        mHighlightPaint.setAntiAlias(true);
        mHighlightPaint.setStyle(Paint.Style.FILL);
        //设置画笔的末端为圆形
        mHighlightPaint.setStrokeCap(Paint.Cap.ROUND);
        // This stroke width is also subtracted from the highlight line ends in drawHighlightStart
        // and drawHighlightEnd.
        mHighlightPaint.setStrokeWidth(UIUtil.dip2px(mContext, 1.0F));
        //黑白渐变
        Shader shader = new LinearGradient(0, 0, 0, getHeight() / 2, SECTION_COLORS5, new float[]{0.0f, 1.0f}, Shader.TileMode.MIRROR);
        // The gradient runs from the top to half the height between the two SECTION_COLORS5 colors
        // and, with MIRROR, back below that, so each highlight line has the first color at both
        // ends and the second at mid height.
        mHighlightPaint.setShader(shader);

        // marker
        mMarkerPaint.setAntiAlias(true);
        mMarkerPaint.setStyle(Paint.Style.FILL);
        // Fills the marker box before its text is drawn over it.
        mMarkerPaint.setColor(mContext.getResources().getColor(com.maxcares.aliensx.R.color.transparent));

        mMarkerTextPaint.setAntiAlias(true);
        mMarkerTextPaint.setStyle(Paint.Style.FILL);
        // Left alignment matches drawMarker, which draws the text at the box's left edge plus
        // padding.
        mMarkerTextPaint.setTextAlign(Paint.Align.LEFT);
        mMarkerTextPaint.setTextSize(UIUtil.sp2px(mContext, 12.0F));
        mMarkerTextPaint.setColor(mContext.getResources().getColor(com.maxcares.aliensx.R.color.common_text_color_white));
    }


    @Override protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "onDraw: null canvas");
            return;
        }

        // Must return before resetDefaultParam, which reads the first and last records without
        // checking for an empty list.
        if (sleepDataList == null || sleepDataList.size() == 0) {
            Log.e(TAG, "onDraw: empty sleep data");
            return;
        }

        resetDefaultParam();
        drawBottomLineAndLegend(canvas);

        // The axis and hour labels above stay unshifted; only the band path and highlight are
        // drawn shifted right by diffX.
        canvas.save();
        canvas.translate(diffX, 0f);
        drawSleepData(canvas);
        drawHighlight(canvas);
        canvas.restore();
    }

    /**
     * Runs inside onDraw's translation, so x positions here are relative to diffX.
     */
    private void drawHighlight(Canvas canvas) {
        // Only after a tap has toggled the highlight on.
        if (!mIsShowHighlight) {
            return;
        }

        try {
            if (sleepDataList != null && sleepDataList.size() > 0) {
                SleepData sleepDataFirst = sleepDataList.get(0);
                if (sleepDataFirst != null) {
                    // The first record's start labels the left line and the last record's end
                    // labels the right; a parse failure on the first skips both.
                    Date startDate = simpleDateFormat.parse(sleepDataFirst.getStarttimes());
                    drawHighlightStart(canvas, startDate, sleepDataFirst);
                }

                SleepData sleepDataLast = sleepDataList.get(sleepDataList.size() - 1);
                if (sleepDataLast != null) {
                    Date endDate = simpleDateFormat.parse(sleepDataLast.getEndTime());
                    drawHighlightEnd(canvas, endDate, sleepDataLast);
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * At the left padding, which after the diffX translation is where the first record begins on
     * screen.
     */
    private void drawHighlightStart(Canvas canvas, Date startDate, SleepData sleepData) {
        float startX = defaultPaddingLeft;
        float startY = 0;
        // Stops one stroke width above the dashed axis line.
        float endY = getHeight() - defaultXAxisMarginBottom - mHighlightPaint.getStrokeWidth();

        String startTimeStr = sdf_HHmm.format(startDate);
        Paint.FontMetrics fontMetrics = mMarkerTextPaint.getFontMetrics();
        // Leaves room above the line for the marker: text height plus 6 dp, plus the stroke width.
        float markerHeight = fontMetrics.bottom - fontMetrics.top + UIUtil.dip2px(mContext, 6.0F);
        startY += markerHeight + mHighlightPaint.getStrokeWidth();

        canvas.drawLine(startX, startY, startX, endY, mHighlightPaint);
        // Centered on y 0; drawMarker's clamp then pushes the box down to the top padding.
        drawMarker(canvas, startX, 0, startTimeStr);
    }

    /**
     * Left padding plus the trimmed valid width, which is where the floored record widths times
     * the scale end.
     */
    private void drawHighlightEnd(Canvas canvas, Date endDate, SleepData sleepData) {
        float startX = defaultPaddingLeft + validContainerTotalWidth;
        float startY = 0;
        float endY = getHeight() - defaultXAxisMarginBottom - mHighlightPaint.getStrokeWidth();

        String endTimeStr = sdf_HHmm.format(endDate);
        Paint.FontMetrics fontMetrics = mMarkerTextPaint.getFontMetrics();
        float markerHeight = fontMetrics.bottom - fontMetrics.top + UIUtil.dip2px(mContext, 6.0F);
        startY += markerHeight + mHighlightPaint.getStrokeWidth();

        canvas.drawLine(startX, startY, startX, endY, mHighlightPaint);
        drawMarker(canvas, startX, 0, endTimeStr);
    }

    /**
     * The box is the text size plus 6 dp on every side, centered on the given point and then
     * pushed back inside the view.
     */
    private void drawMarker(Canvas canvas, float centerX, float centerY, String timeStr) {
        Paint.FontMetrics fontMetrics = mMarkerTextPaint.getFontMetrics();
        float markerTextWidth = mMarkerTextPaint.measureText(timeStr);
        float markerTextHeight = fontMetrics.bottom - fontMetrics.top;
        float padding = UIUtil.dip2px(mContext, 6.0F);
        float markerWidth = markerTextWidth + (padding * 2);
        float markerHeight = markerTextHeight + (padding * 2);

        RectF rect = new RectF();
        rect.left = centerX - markerWidth / 2;
        rect.right = centerX + markerWidth / 2;
        rect.top = centerY - markerHeight / 2;
        rect.bottom = centerY + markerHeight / 2;
        // Bounds are shifted by diffX because this draws under onDraw's translation, where −diffX
        // is the view's left edge.
        if (rect.left < -diffX) {
            rect.left = -diffX;
            rect.right = rect.left + markerWidth;
        }

        // Example: width 1000 and diffX 34 allow right up to 966; an 80-px box centered at 942 has
        // right 982, so it moves to 886–966.
        if (rect.right > getWidth() - diffX) {
            rect.right = getWidth() - diffX;
            rect.left = rect.right - markerWidth;
        }

        // Keeps the box within the top and bottom padding; a box taller than that span ends up
        // aligned to the bottom padding.
        if (rect.top < defaultPaddingTop) {
            rect.top = defaultPaddingTop;
            rect.bottom = rect.top + markerHeight;
        }

        if (rect.bottom > getHeight() - defaultPaddingBottom) {
            rect.bottom = getHeight() - defaultPaddingBottom;
            rect.top = rect.bottom - markerHeight;
        }

        Path markerPath = new Path();
        markerPath.addRoundRect(rect, 10, 10, Path.Direction.CCW);
        canvas.drawPath(markerPath, mMarkerPaint);

        // Centers the text vertically: the box middle minus the midpoint of the font's top and
        // bottom offsets.
        float baseline = rect.top + markerHeight / 2 - (fontMetrics.bottom + fontMetrics.top) / 2;
        canvas.drawText(timeStr, rect.left + padding, baseline, mMarkerTextPaint);
    }


    /**
     * Flipped by each accepted tap; onDraw draws the highlight only while true, and
     * notifyValueSelect reports nothing selected while false.
     */
    private boolean mIsShowHighlight;
    /** 上次点击时间 */
    private long    mLastTime;

    /**
     * With touch disabled, the default, events go to View and the highlight never changes.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            // The down position is kept because notifyValueSelect hit-tests mDownX, not the up
            // position.
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // An up no more than 20 ms after the last accepted one is ignored; mLastTime only
                // changes on acceptance.
                if (System.currentTimeMillis() - mLastTime > INTERVAL_TIME) {
                    mLastTime = System.currentTimeMillis();
                    mIsShowHighlight = !mIsShowHighlight;
                    invalidate();
                    notifyValueSelect();
                }
                break;
            default:
                break;
        }
        // Consuming every event, the down included, is what brings the matching up to this view.
        return true;
    }

    /**
     * In view pixels, not shifted by diffX.
     */
    private float mDownX, mDownY;
    private Paint mHighlightPaint = new Paint();
    private Paint mMarkerPaint = new Paint();
    private Paint mMarkerTextPaint = new Paint();
    /**
     * Two gradient stops for the highlight paint, placed at positions 0 and 1.
     */
    private static final int[] SECTION_COLORS5 = {Color.parseColor("#ffffff"), Color.parseColor("#a1a1a1"),};

    /**
     * A 50 px grid over the whole view, drawn with the axis paint.
     */
    private void drawGrid(Canvas canvas) {
        for (int x = 0; x < getWidth(); x += 50) {
            canvas.drawLine(x, 0, x, getHeight(), xAxisLinePaint);
        }
        for (int y = 0; y < getHeight(); y += 50) {
            canvas.drawLine(0, y, getWidth(), y, xAxisLinePaint);
        }
    }

    /**
     * Draw line in xAxis
     */
    private void drawBottomLineAndLegend(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        float startX = defaultPaddingLeft / 2;
        float startY = height - defaultXAxisMarginBottom;
        // Dashes run from half the left padding to half the right padding from the edges,
        // xAxisMarginBottom above the bottom; with line and blank both 10, a 10-px dash starts
        // every 20 px.
        while (startX <= width - defaultPaddingRight / 2) {
            canvas.drawLine(startX, startY, startX + defaultBottomLineIntervalLine, startY, xAxisLinePaint);
            startX += defaultBottomLineIntervalLine + defaultBottomLineIntervalBlank;
        }
        Date start, end;
        try {
            start = simpleDateFormat.parse(sleepDataList.get(0).getStarttimes());
            end = simpleDateFormat.parse(sleepDataList.get(sleepDataList.size() - 1).getEndTime());
            // The first start's hour, drawn only when getSleepHours gives one entry or none.
            String startXAxisLegend = String.format("%02d:00", start.getHours());
            int afterEndHour;
            // End hour rounded up to the next whole hour, wrapping 23 to 0: 06:42 gives 07, 23:30
            // gives 00, 06:00 stays 06.
            if (end.getMinutes() == 0) {
                afterEndHour = end.getHours();
            } else {
                if (end.getHours() == 23) {
                    afterEndHour = 0;
                } else {
                    afterEndHour = end.getHours() + 1;
                }
            }
            String endXAxisLegend = String.format("%02d:00", afterEndHour);
            float endXAxisLegendWidth = xAxisLegendPaint.measureText(endXAxisLegend, 0, endXAxisLegend.length());
            // The font's descent, so the lowest part of the labels sits
            // defaultXAxisLegendMarginBottom above the view bottom.
            float endXAxisLegendHeight = xAxisLegendPaint.getFontMetrics().bottom;

            // Each label is centered on its computed x.
            xAxisLegendPaint.setTextAlign(Paint.Align.CENTER);
            //Draw scale in xAxis.
            float baseline = height - defaultXAxisLegendMarginBottom - endXAxisLegendHeight;

            // Labels span the full padded width and are not shifted by diffX, so the first and
            // last sit on the two padding edges.
            float xAxisLegendDistanceBetweenWidth = (width - defaultPaddingRight - defaultPaddingLeft);
            float xAxisLegendStartX = defaultPaddingLeft;
            List<String> list = DateUtils.getSleepHours(start, end, 1);
            if (list != null) {
                // With one entry or none, only the start-hour label is drawn, at the left padding.
                if (list.size() <= 1) {
                    canvas.drawText(startXAxisLegend, defaultPaddingLeft, baseline, xAxisLegendPaint);
                    return;
                }
                int every = list.size() - 1;
                // Gap between neighboring labels: 13 entries over 960 px give 960 / 12 = 80 px.
                float distanceForEveryCount = xAxisLegendDistanceBetweenWidth / every;
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    String item = list.get(i);
                    // The last five characters of each entry become its label.
                    String text = item.substring(item.length() - 5);
                    // Density drops as entries grow: up to 10 all are drawn, up to 20 only even
                    // indexes (13 entries give 0, 2, …, 12), beyond that only the first, middle
                    // (size / 2) and last.
                    if (size <= 10) {
                        canvas.drawText(text, distanceForEveryCount * i + xAxisLegendStartX, baseline, xAxisLegendPaint);
                    } else if (size <= 20) {
                        if (i % 2 == 0) {
                            canvas.drawText(text, distanceForEveryCount * i + xAxisLegendStartX, baseline, xAxisLegendPaint);
                        }
                    } else if (i == 0 || i == size / 2 || i == size - 1) {
                        canvas.drawText(text, distanceForEveryCount * i + xAxisLegendStartX, baseline, xAxisLegendPaint);
                    }

                }
            }

        } catch (Exception e) {
            // Any failure, such as a bad date or an entry shorter than five characters, ends the
            // labels without stopping the draw; the dashes are already drawn.
            e.printStackTrace();
        }
    }


    /**
     * Traces one closed outline: down the first band's left side, along every bottom left to
     * right, up the last band's right side, then along every top right to left back to the start.
     * Corners are quarter arcs of each record's radius from getDefaultRadius, and a row change
     * becomes a vertical link offset by defaultLinkWidth from the end of the previous band's drawn
     * length, to the right when going up and to the left when going down.
     */
    private void drawSleepData(Canvas canvas) {
        Path path = new Path();
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // r and s are the fractions of the padded height taken by one line and one link: 4 types
        // at ratio 1 give 1/7 each, so the stops below fall at 0, 2/7, 4/7, 6/7 and 1.
        float r = 1.0f / (defaultTypeCount + (defaultTypeCount - 1) * defaultLinkAndLineRatio);
        float s = r * defaultLinkAndLineRatio;
        float left = defaultPaddingLeft;
        float top = defaultPaddingTop;
        float right = left;
        float bottom = getHeight() - defaultPaddingBottom;
        // Five colors for five stops; the last two are equal, so the final stretch is one flat
        // color.
        int[] colors = new int[]{mContext.getResources().getColor(com.maxcares.aliensx.R.color.color_chart_awake),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.color_rapid_eye_movement),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.color_chart_light_sleep),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.color_chart_deep_sleep),
                mContext.getResources().getColor(com.maxcares.aliensx.R.color.color_chart_deep_sleep)};
        float[] positions = new float[]{0, r * 1 + s, 2 * (r * 1 + s), 3 * (r * 1 + s), 3 * (r * 1 + s) + r};
        // Left equals right, so the gradient is vertical over the padded height and a band's color
        // depends on its row, not its time.
        Shader shader = new LinearGradient(left, top, right, bottom, colors, positions, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // The record handled just before, carried through both loops.
        SleepData lastSleepData = null;
        // A single record becomes a rounded rectangle: top-left arc, left side, bottom-left arc,
        // bottom, bottom-right arc, right side, top-right arc, then back to the start.
        if (sleepDataList.size() == 1) {
            SleepData sleepData = sleepDataList.get(0);
            /*mark start point.*/
            Point startPoint = new Point(defaultPaddingLeft + getDefaultRadius(sleepData), getPosTop(sleepData));
            Point startPoint2EndPoint = new Point(startPoint.x - getDefaultRadius(sleepData), startPoint.y + getDefaultRadius(sleepData));
            Path pathTop = path;
            pathTop.moveTo(startPoint.x, startPoint.y);

            mArcTo(pathTop, startPoint, startPoint2EndPoint, 4);
            float posBottom = getPosBottom(sleepData);
            Point startPoint2EndPoint_ = new Point(startPoint2EndPoint.x, posBottom - getDefaultRadius(sleepData));
            Point startPoint2EndPoint2 = mLineTo(pathTop, startPoint2EndPoint_);

            Point EndPoint3_ = new Point(startPoint2EndPoint2.x + getDefaultRadius(sleepData), startPoint2EndPoint2.y + getDefaultRadius(sleepData));
            Point EndPoint3 = mArcTo(pathTop, startPoint2EndPoint2, EndPoint3_, 3);
            // The bottom spans the scaled width less both corner radii, so together with the arcs
            // it covers the full scaled width.
            Point prePoint2NextPoint_ = new Point(EndPoint3.x + getSleepWidth(sleepData) * defaultScaleX - (getDefaultRadius(sleepData) * 2), EndPoint3.y);
            Point prePoint2NextPoint = mLineTo(pathTop, prePoint2NextPoint_);

            Point prePoint2ELink3_ = new Point(prePoint2NextPoint.x + getDefaultRadius(sleepData), prePoint2NextPoint.y - getDefaultRadius(sleepData));
            Point linkPoint3 = mArcTo(pathTop, prePoint2NextPoint, prePoint2ELink3_, 2);
            Point links3E3_ = new Point(linkPoint3.x, getPosTop(sleepData) + getDefaultRadius(sleepData));
            Point links3E3 = mLineTo(pathTop, links3E3_);

            Point links3E3E4 = new Point(links3E3.x - getDefaultRadius(sleepData), links3E3.y - getDefaultRadius(sleepData));
            mArcTo(pathTop, links3E3, links3E3E4, 1);

            Point linksE3startLinks = startPoint;
            mLineTo(pathTop, linksE3startLinks);

            pathTop.close();
            canvas.drawPath(pathTop, paint);
            return;
        }

        // From here on, linkPoint1 is the pen position handed from each step to the next.
        Path pathTop = path;
        Point startPoint = null;
        Point linkPoint1 = null;
        // Bottom edge, left to right.
        for (int i = 0; i < sleepDataList.size(); i++) {
            SleepData currentSleepData = sleepDataList.get(i);

            // The first record opens the outline at its top, one radius right of the left padding,
            // and turns down its left side to its bottom.
            if (i == 0) {
            /*mark start point.*/
                startPoint = new Point(defaultPaddingLeft + getDefaultRadius(currentSleepData), getPosTop(currentSleepData));
                Point startPoint2EndPoint = new Point(startPoint.x - getDefaultRadius(currentSleepData), startPoint.y + getDefaultRadius(currentSleepData));
                pathTop.moveTo(startPoint.x, startPoint.y);

                mArcTo(pathTop, startPoint, startPoint2EndPoint, 4);
                Point startPoint2EndPoint_ = new Point(startPoint2EndPoint.x, getPosBottom(currentSleepData) - getDefaultRadius(currentSleepData));
                Point startPoint2EndPoint2 = mLineTo(pathTop, startPoint2EndPoint_);

                Point EndPoint3_ = new Point(startPoint2EndPoint2.x + getDefaultRadius(currentSleepData), startPoint2EndPoint2.y + getDefaultRadius(currentSleepData));
                Point EndPoint3 = mArcTo(pathTop, startPoint2EndPoint2, EndPoint3_, 3);
                linkPoint1 = EndPoint3;

            } else {
                // The row difference picks the shape: positive means this record's row is higher
                // on screen, so the outline turns up.
                int beforeLastSort = getSleepType(lastSleepData),
                        nextSort = getSleepType(currentSleepData),
                        sortDiff = beforeLastSort - nextSort;

                boolean goUp = sortDiff > 0;
                if (sortDiff == 0) {
                    /*相邻两条睡眠类型一样，平行移动*/
                    Point prePoint2NextPoint_ = new Point(linkPoint1.x + getSleepWidth(lastSleepData) * defaultScaleX - getDefaultRadius(lastSleepData), linkPoint1.y);
                    // Same row: the bottom runs straight to where the previous scaled length ends,
                    // then one radius further, leaving linkPoint1 one radius into this record as
                    // after a corner.
                    Point prePoint2NextPoint = mLineTo(pathTop, prePoint2NextPoint_);

                    Point nextPointLeftPoint_ = new Point(prePoint2NextPoint.x + getDefaultRadius(currentSleepData), prePoint2NextPoint.y);
                    Point nextPointLeftPoint = mLineTo(pathTop, nextPointLeftPoint_);
                    linkPoint1 = nextPointLeftPoint;
                } else {
                    float linkWidth = goUp ? defaultLinkWidth : -defaultLinkWidth;
                    // Row change: the bottom stops two radii short of the previous end plus or
                    // minus linkWidth, so the arc of the previous radius lands one radius short of
                    // it.
                    Point preAfterDrawLinePoint = new Point(linkPoint1.x + getSleepWidth(lastSleepData) * defaultScaleX + linkWidth - getDefaultRadius(lastSleepData) * 2, linkPoint1.y);
                    Point forLinkParam1 = mLineTo(pathTop, preAfterDrawLinePoint);

                    Point links1E3_ = new Point(forLinkParam1.x + getDefaultRadius(lastSleepData), forLinkParam1.y + (goUp ? -getDefaultRadius(lastSleepData) : getDefaultRadius(lastSleepData)));
                    // Type 2 (bottom-right) turns the outline upward and type 1 (top-right) turns
                    // it downward.
                    Point linkPoint3 = mArcTo(pathTop, forLinkParam1, links1E3_, goUp ? 2 : 1);

                    Point links3E3_ = new Point(linkPoint3.x, getPosBottom(currentSleepData) + (goUp ? getDefaultRadius(currentSleepData) : -getDefaultRadius(currentSleepData)));
                    Point links3E3 = mLineTo(pathTop, links3E3_);

                    Point links3E3E4 = new Point(links3E3.x + getDefaultRadius(currentSleepData), links3E3.y + (goUp ? -getDefaultRadius(currentSleepData) : getDefaultRadius(currentSleepData)));
                    // Type 4 (top-left) or 3 (bottom-left) brings the outline back to horizontal,
                    // heading right along this record's bottom.
                    Point linkPoint4 = mArcTo(pathTop, links3E3, links3E3E4, goUp ? 4 : 3);
                    linkPoint1 = linkPoint4;
                }
            }

            // After the last record the bottom runs to its end, turns up its right side and stops
            // one radius left of its top-right corner, where the top edge begins.
            if (i == sleepDataList.size() - 1) {
                Point prePoint2NextPoint_ = new Point(linkPoint1.x + getSleepWidth(currentSleepData) * defaultScaleX - getDefaultRadius(currentSleepData) * 2, linkPoint1.y);
                Point prePoint2NextPoint = mLineTo(pathTop, prePoint2NextPoint_);

                Point links3E3E4 = new Point(prePoint2NextPoint.x + getDefaultRadius(currentSleepData), prePoint2NextPoint.y - getDefaultRadius(currentSleepData));
                Point linkPoint4 = mArcTo(pathTop, prePoint2NextPoint, links3E3E4, 2);

                Point links3E3 = new Point(linkPoint4.x, getPosTop(currentSleepData) + getDefaultRadius(currentSleepData));
                Point links3E3E3_ = mLineTo(pathTop, links3E3);

                Point E3startLinks = new Point(links3E3E3_.x - getDefaultRadius(currentSleepData), links3E3E3_.y - getDefaultRadius(currentSleepData));
                linkPoint1 = mArcTo(pathTop, links3E3E3_, E3startLinks, 1);
            }
            lastSleepData = currentSleepData;
        }
        // Top edge, right to left.
        for (int i = sleepDataList.size() - 2; i >= 0; i--) {
            // The top edge walks from the second-to-last record back to the first, with
            // lastSleepData as the record to its right.
            SleepData currentSleepData = sleepDataList.get(i);
            Point lastPoint4PointLink;
            if (lastSleepData == null) {
                return;
            }
            int nextSort = getSleepType(currentSleepData);
            int beforeLastSort = getSleepType(lastSleepData);
            // The sign reads from right to left here: positive means the right record is lower, so
            // moving left goes up.
            int sortDiff = beforeLastSort - nextSort;
            boolean goUp = sortDiff > 0;
            if (sortDiff == 0) {
                // Same row: a straight line left to the right record's start, then one radius
                // further into the current record.
                Point ptLast = new Point(linkPoint1.x - getSleepWidth(lastSleepData) * defaultScaleX + getDefaultRadius(lastSleepData), linkPoint1.y);
                Point preAfterDrawLinePoint = mLineTo(pathTop, ptLast);

                Point point4currentPointLink = new Point(preAfterDrawLinePoint.x - getDefaultRadius(currentSleepData), preAfterDrawLinePoint.y);
                lastPoint4PointLink = mLineTo(pathTop, point4currentPointLink);
            } else {
                float linkWidth = goUp ? defaultLinkWidth : -defaultLinkWidth;
                // Row change mirrors the bottom pass going left: arc 3 or 4 leaves the right
                // record's top, a vertical line reaches one radius from the current top, and arc 1
                // or 2 turns back to heading left.
                Point r1 = new Point(linkPoint1.x - getSleepWidth(lastSleepData) * defaultScaleX + linkWidth + getDefaultRadius(lastSleepData) * 2, linkPoint1.y);
                Point linkpoint2_ = mLineTo(pathTop, r1);

                Point linkpoint2 = new Point(linkpoint2_.x - getDefaultRadius(lastSleepData), linkpoint2_.y + (goUp ? -getDefaultRadius(lastSleepData) : getDefaultRadius(lastSleepData)));
                Point linkpoint3 = mArcTo(pathTop, linkpoint2_, linkpoint2, goUp ? 3 : 4);

                Point linkpoint3_ = new Point(linkpoint3.x, getPosTop(currentSleepData) + (goUp ? getDefaultRadius(currentSleepData) : -getDefaultRadius(currentSleepData)));
                linkpoint3_ = mLineTo(pathTop, linkpoint3_);

                Point linkpoint4_ = new Point(linkpoint3_.x - getDefaultRadius(currentSleepData), linkpoint3_.y + (goUp ? -getDefaultRadius(currentSleepData) : getDefaultRadius(currentSleepData)));
                Point linkpoint4 = mArcTo(pathTop, linkpoint3_, linkpoint4_, goUp ? 1 : 2);
                lastPoint4PointLink = linkpoint4;
            }
            lastSleepData = currentSleepData;
            linkPoint1 = lastPoint4PointLink;
        }

        // Closes the outline at the first record's start point.
        mLineTo(pathTop, startPoint);
        pathTop.close();
        canvas.drawPath(pathTop, paint);
    }


    /**
     * Copies the records into the view's own list, so later changes to the caller's list go unseen
     * until the next call. Records are laid out in list order, and the first start and last end
     * set the time span.
     */
    public void updateDataAndRefresh(List<SleepData> sleepDataList) {
        this.sleepDataList.clear();
        this.sleepDataList.addAll(sleepDataList);
        invalidate();
    }

    /**
     * Arc to point by arc.
     *
     * @param path The path.
     * @param from The starting point.
     * @param to   The target point.
     * @param type the arc type.1 2 3 4
     */
    private Point mArcTo(Path path, Point from, Point to, int type) {
        Log.v(TAG, String.format("mArcTo: %s %s type: %d", from.toFormatString(), to.toFormatString(), type));
        // The radius is the larger of the two distances, and the oval is placed from the smaller
        // coordinates so that from and to are the ends of a quarter circle.
        float diff = Math.max(Math.abs(to.x - from.x), Math.abs(to.y - from.y));
        float startX = Math.min(from.x, to.x);
        float startY = Math.min(from.y, to.y);
        // Type picks the corner (1 top-right, 2 bottom-right, 3 bottom-left, 4 top-left) and the x
        // comparison picks the sweep sign. Example, type 4 from (30, 100) to (10, 120): radius 20,
        // oval (10, 100)–(50, 140), sweep from 270 back to 180, top point to left point.
        switch (type) {
            case 1:
                if (from.x < to.x) {
                    path.arcTo(startX - diff, startY, startX + diff, startY + 2 * diff, 270, 90, false);
                } else {
                    path.arcTo(startX - diff, startY, startX + diff, startY + 2 * diff, 0, -90, false);
                }
                break;
            case 2:
                if (from.x > to.x) {
                    path.arcTo(startX - diff, startY - diff, startX + diff, startY + diff, 0, 90, false);
                } else {
                    path.arcTo(startX - diff, startY - diff, startX + diff, startY + diff, 90, -90, false);
                }
                break;
            case 3:
                if (from.x > to.x) {
                    path.arcTo(startX, startY - diff, startX + 2 * diff, startY + diff, 90, 90, false);
                } else {
                    path.arcTo(startX, startY - diff, startX + 2 * diff, startY + diff, 180, -90, false);
                }
                break;
            case 4:
                if (from.x < to.x) {
                    path.arcTo(startX, startY, startX + 2 * diff, startY + 2 * diff, 180, 90, false);
                } else {
                    path.arcTo(startX, startY, startX + 2 * diff, startY + 2 * diff, 270, -90, false);
                }
                break;
            default:
        }
        // Pins the path's last point exactly to the target; for an unknown type it moves the
        // previous end point there with no arc.
        path.setLastPoint(to.x, to.y);
        return to;
    }


    /**
     * Draw line to point.
     *
     * @param path  The path.
     * @param point The target point.
     */
    private Point mLineTo(Path path, Point point) {
        Log.v(TAG, "mLineTo: " + point.toFormatString());
        path.lineTo(point.x, point.y);
        // Returned so callers can chain the next point from it.
        return point;
    }

    private float getSleepWidth(SleepData sleepData) {
        return getSleepWidth(sleepData, true);
    }

    /**
     * Length in minutes, fractional: 23:10:00 to 23:55:30 gives 2730 / 60 = 45.5.
     */
    private float getSleepWidth(SleepData sleepData, boolean formatMinWidth) {
        float width = 0;
        try {
            // An unparsable time returns 0 even when the floor is requested, since the exception
            // skips the floor check.
            Date end = simpleDateFormat.parse(sleepData.getEndTime());
            Date start = simpleDateFormat.parse(sleepData.getStarttimes());
            width = ((end.getTime() - start.getTime()) / (float) 1000) / 60;
            if (formatMinWidth) {
                if (width < MIN_WIDTH) {
                    return MIN_WIDTH;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }

    /**
     * Parse current sleep type
     *
     * @param sleepData current sleep data
     * @return the row of the type: 1 becomes 2, 2 becomes 3, 3 becomes 1, other values unchanged, 0 if unparsable
     */

    public int getSleepType(SleepData sleepData) {
        // 0 is also returned when the type is missing or not a number; the caught exception covers
        // both.
        int type = 0;
        try {
            type = Integer.parseInt(sleepData.getSleeptype().trim());

            // The result is the row index, so raw 3 (row 1) is drawn above raw 1 (row 2) and raw 2
            // (row 3).
            switch (type) {
                case 1:
                case 2: return ++type;

                case 3: return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * The item default radius.
     *
     * @param sleepData current sleep data
     * @return the default radius, or half the item width if the item is narrower than two radii
     */
    private float getDefaultRadius(SleepData sleepData) {
        // Compares the record's minutes, floored to 10, with twice the radius: 60 minutes keeps
        // 20, 30 minutes gives 15, and a 4-minute record counts as 10 and gives 5.
        float width = getSleepWidth(sleepData);
        return width > defaultRadius * 2 ? defaultRadius : width / 2;
    }

    private float getPosTop(SleepData sleepData) {
        return defaultPaddingTop + (defaultLineHeight + defaultLinkHeight) * (getSleepType(sleepData));
    }

    private float getPosBottom(SleepData sleepData) {
        // One line height below the top, so row 2's bottom is 435.
        return defaultPaddingTop + (defaultLineHeight + defaultLinkHeight) * (getSleepType(sleepData)) + defaultLineHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These sizes replace super's: AT_MOST and EXACTLY both take the offered size, so
        // wrap_content fills the space given, and UNSPECIFIED gives 500 px.
        int widthSize = measureWidth(widthMeasureSpec);
        int heightSize = measureHeight(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else {
            return 500;
        }
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else {
            return 500;
        }
    }

    /**
     * Represents a point
     */
    public static class Point {
        /**
         * Canvas pixels, read directly by the enclosing view.
         */
        private float x;
        private float y;

        @Override
        public String toString() {
            return "Point{" + "x=" + x + ", y=" + y + '}';
        }

        /**
         * @return format point string
         */
        public String toFormatString() {
            return String.format("(%.2f, %.2f)", x, y);
        }

        /**
         * @param x x coordinate.
         * @param y y coordinate.
         */
        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Get dp.
     *
     * @param dip dip.
     * @return px.
     */
    public static int dip2px(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Names for mArcTo's type values; mArcTo compares against the literals, which match these
     * numbers.
     */
    private static final int RIGHT_TOP_CORNER = 1;
    private static final int RIGHT_BOTTOM_CORNER = 2;
    private static final int LEFT_BOTTOM_CORNER = 3;
    private static final int LEFT_TOP_CORNER = 4;

    /**
     * Touch starts disabled, so taps go to View until this is called with true.
     */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    private boolean mTouchEnabled;

    /**
     * Optional; notifyValueSelect returns at once while it is null.
     */
    private OnValueSelectListener mOnValueSelectListener;

    public void setOnValueSelectListener(OnValueSelectListener listener) {
        mOnValueSelectListener = listener;
    }

    /**
     * Tells the listener which item lies under the touch while the highlight shows, and that
     * nothing is selected once it is hidden or the touch missed every item.
     */
    private void notifyValueSelect() {
        if (mOnValueSelectListener == null) {
            return;
        }
        // While the highlight is off, the listener hears onNothingSelected.
        SleepData sleepData = mIsShowHighlight ? getSleepDataAt(mDownX) : null;
        if (sleepData != null) {
            mOnValueSelectListener.onValueSelected(sleepData);
        } else {
            mOnValueSelectListener.onNothingSelected();
        }
    }

    /**
     * Items follow each other from the left padding, shifted by diffX as in onDraw, each as wide
     * as its minutes times the x scale. Returns null before the first draw.
     */
    private SleepData getSleepDataAt(float x) {
        // Starts at diffX plus the padding because mDownX is unshifted while the bands are drawn
        // under onDraw's translation. Example: diffX 34, padding 10, scale 2: a 30-minute first
        // record spans 44 to 104.
        float left = diffX + defaultPaddingLeft;
        for (SleepData data : sleepDataList) {
            float right = left + getSleepWidth(data) * defaultScaleX;
            // Half-open range, so a boundary x such as 104 belongs to the record on its right.
            if (x >= left && x < right) {
                return data;
            }
            left = right;
        }
        // A touch left of the first record or right of the last gives null.
        return null;
    }

    /**
     * When a listener is set, exactly one of these runs per accepted tap.
     */
    public interface OnValueSelectListener {
        void onValueSelected(SleepData sleepData);

        void onNothingSelected();
    }
}
