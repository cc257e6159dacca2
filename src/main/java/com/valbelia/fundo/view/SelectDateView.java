/*
 * Keeps a start and an end calendar for the shown range. setDataType moves the start to the
 * beginning of the range holding today, and each arrow click steps the start a whole range back or
 * forward. Every change then recomputes the end from the start, rewrites the label and updates the
 * next arrow, in that order. Any type other than "1", "2" or "3" is treated as a day.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.valbelia.fundo.btnotification.R;

import java.util.Calendar;

/**
 * Date bar of the reports: the shown range between a previous and a next arrow. The range is a
 * day, a week (Monday to Sunday), a month or a year (data type "0" to "3") and starts on the one
 * holding today. The next arrow hides once the range reaches today.
 */
public class SelectDateView extends LinearLayout implements View.OnClickListener {
    private final ImageView ivLast;
    private final ImageView ivNext;
    private final TextView tvDate;
    private String mDataType = "0";
    /**
     * The getters and the listener hand out both calendars live, so a caller's changes move the
     * range without a redraw.
     */
    private final Calendar mStartCalendar = Calendar.getInstance();
    private final Calendar mEndCalendar = Calendar.getInstance();
    private ClickListener mClickListener;

    public SelectDateView(Context context) {
        this(context, null);
    }

    public SelectDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_select_date, this, true);
        ivLast = findViewById(R.id.iv_last);
        ivNext = findViewById(R.id.iv_next);
        tvDate = findViewById(R.id.tv_date);
        ivLast.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        // Starts as a day range holding today.
        setDataType(mDataType);
    }

    /**
     * @param dataType "0" day, "1" week, "2" month, "3" year; shows the range holding today
     */
    public void setDataType(String dataType) {
        mDataType = dataType;
        Calendar today = Calendar.getInstance();
        mStartCalendar.setTime(today.getTime());
        // Clearing the time makes start and end mark whole days.
        clearTime(mStartCalendar);
        if ("1".equals(mDataType)) {
            // Steps back to Monday: Sunday (1) gives 6 days back, Monday (2) gives 0 and Saturday
            // (7) gives 5.
            int offset = (mStartCalendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            mStartCalendar.add(Calendar.DAY_OF_MONTH, -offset);
        } else if ("2".equals(mDataType)) {
            mStartCalendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if ("3".equals(mDataType)) {
            mStartCalendar.set(Calendar.DAY_OF_YEAR, 1);
        }
        updateEnd();
        showDate();
        updateArrowShowOrHide();
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The end is the last day of the range that starts at the start calendar.
     */
    private void updateEnd() {
        // Copying the start means a day range ends on its own start.
        mEndCalendar.setTime(mStartCalendar.getTime());
        if ("1".equals(mDataType)) {
            mEndCalendar.add(Calendar.DAY_OF_MONTH, 6);
        } else if ("2".equals(mDataType)) {
            // getActualMaximum follows the month's length, so a leap-year February ends on the
            // 29th.
            mEndCalendar.set(Calendar.DAY_OF_MONTH, mEndCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if ("3".equals(mDataType)) {
            mEndCalendar.set(Calendar.DAY_OF_YEAR, mEndCalendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        }
    }

    private void step(int direction) {
        if ("1".equals(mDataType)) {
            mStartCalendar.add(Calendar.DAY_OF_MONTH, 7 * direction);
        } else if ("2".equals(mDataType)) {
            // The start of a month or year range is always day 1, so adding a month or a year
            // never overflows into the next one.
            mStartCalendar.add(Calendar.MONTH, direction);
        } else if ("3".equals(mDataType)) {
            mStartCalendar.add(Calendar.YEAR, direction);
        } else {
            mStartCalendar.add(Calendar.DAY_OF_MONTH, direction);
        }
        updateEnd();
        showDate();
        updateArrowShowOrHide();
    }

    @Override
    public void onClick(View v) {
        if (v == ivLast) {
            // Stepping first means the listener gets the new range, not the old one. The previous
            // arrow has no lower limit.
            step(-1);
            if (mClickListener != null) {
                mClickListener.onLastClick(v, mStartCalendar, mEndCalendar);
            }
        } else if (v == ivNext) {
            step(1);
            if (mClickListener != null) {
                mClickListener.onNextClick(v, mStartCalendar, mEndCalendar);
            }
        }
    }

    private void showDate() {
        // Chinese languages get year-first labels and others month-first. A week shows both of its
        // ends; the other ranges show only their start.
        boolean zh = Utils.getLanguage().contains("zh");
        String text;
        if ("1".equals(mDataType)) {
            text = zh ? format("yyyy-MM-dd", mStartCalendar) + "~" + format("MM-dd", mEndCalendar)
                    : format("MM-dd", mStartCalendar) + "~" + format("MM-dd-yyyy", mEndCalendar);
        } else if ("2".equals(mDataType)) {
            text = format(zh ? "yyyy-MM" : "MM-yyyy", mStartCalendar);
        } else if ("3".equals(mDataType)) {
            text = format("yyyy", mStartCalendar);
        } else {
            text = format(zh ? "yyyy-MM-dd" : "MM-dd-yyyy", mStartCalendar);
        }
        tvDate.setText(text);
    }

    private static String format(String pattern, Calendar calendar) {
        return Utils.setSimpleDateFormat(pattern).format(calendar.getTime());
    }

    /**
     * Shows the next arrow only while the range ends before today.
     */
    public void updateArrowShowOrHide() {
        // Both sides are cleared to midnight so the check compares days: a range ending today
        // hides the arrow, and one ending yesterday shows it.
        Calendar today = Calendar.getInstance();
        clearTime(today);
        Calendar end = (Calendar) mEndCalendar.clone();
        clearTime(end);
        // INVISIBLE rather than GONE keeps the arrow's space, so the date text does not shift.
        ivNext.setVisibility(end.before(today) ? View.VISIBLE : View.INVISIBLE);
    }

    public void setArrowColor(int color) {
        // SRC_IN tints the icons with the colour while keeping their shape.
        ivLast.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ivNext.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setTextColor(int color) {
        tvDate.setTextColor(color);
    }

    public TextView getTvDate() {
        return tvDate;
    }

    public Calendar getStartCalendar() {
        return mStartCalendar;
    }

    public Calendar getEndCalendar() {
        return mEndCalendar;
    }

    /**
     * @return the first day of the range, "yyyy-MM-dd"
     */
    public String getStartDate() {
        return format("yyyy-MM-dd", mStartCalendar);
    }

    /**
     * @return the last day of the range, "yyyy-MM-dd"
     */
    public String getEndDate() {
        return format("yyyy-MM-dd", mEndCalendar);
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public interface ClickListener {
        void onLastClick(View v, Calendar startCalendar, Calendar endCalendar);

        void onNextClick(View v, Calendar startCalendar, Calendar endCalendar);
    }
}
