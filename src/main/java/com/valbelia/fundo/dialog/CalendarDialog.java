/*
 * Dialog that draws a month grid of 6 rows of 7 days, Monday first, into plain TextViews. Fields
 * hold the shown month and the picked day; scrollToCalendar, the colour setters and the month
 * arrows change them and call render, which rebuilds the weekday bar and the whole grid each time.
 * render does nothing until onCreateView has bound the views. Values set earlier are only stored,
 * and the render in onViewCreated draws them after the show listener has run. A tap on a cell
 * stores that day, passes it to the select listener as a library Calendar and dismisses the
 * dialog.
 */
package com.valbelia.fundo.dialog;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.haibin.calendarview.Calendar;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Month calendar to pick a day from. Months are 1 to 12 here. The show listener runs once the
 * calendar is on screen (to scroll it and set its colours); picking a day tells the select
 * listener and closes the dialog.
 */
public class CalendarDialog extends DialogFragment {
    /**
     * 42 cells always hold a whole month: at most 6 leading days plus 31 days makes 37, which
     * needs 6 rows.
     */
    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private ShowListener mShowListener;
    private SelectListener mSelectListener;

    private TextView tvMonth;
    private ImageView ivPreMonth;
    private ImageView ivNextMonth;
    private LinearLayout llWeekBar;
    private LinearLayout llDays;

    /**
     * The shown year and month, with the month from 1 to 12.
     */
    private int mYear;
    private int mMonth;
    /**
     * The marked day, which may lie outside the shown month.
     */
    private int mSelectedYear;
    private int mSelectedMonth;
    private int mSelectedDay;

    /**
     * Fallback colours used until the theme or the setters replace them.
     */
    private int mSelectedBgColor = 0xFF4CAF50;
    private int mSelectedTextColor = 0xFFFFFFFF;
    private int mSelectedOtherMonthTextColor = 0xFFFFFFFF;
    private int mCurrentDayTextColor = 0xFF4CAF50;
    private int mCurMonthTextColor = 0xFF212121;
    private int mOtherMonthTextColor = 0xFF9E9E9E;
    private int mWeekTextColor = 0xFF9E9E9E;
    private int mArrowColor = 0xFF9E9E9E;

    /**
     * Starts on today's month with today marked.
     */
    public CalendarDialog() {
        java.util.Calendar today = java.util.Calendar.getInstance();
        mYear = today.get(java.util.Calendar.YEAR);
        mMonth = today.get(java.util.Calendar.MONTH) + 1;
        mSelectedYear = mYear;
        mSelectedMonth = mMonth;
        mSelectedDay = today.get(java.util.Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, and onCreate runs before that.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_calendar, container, false);
        tvMonth = view.findViewById(R.id.tv_month);
        ivPreMonth = view.findViewById(R.id.iv_pre_month);
        ivNextMonth = view.findViewById(R.id.iv_next_month);
        llWeekBar = view.findViewById(R.id.ll_week_bar);
        llDays = view.findViewById(R.id.ll_days);
        ivPreMonth.setOnClickListener(v -> moveMonth(-1));
        ivNextMonth.setOnClickListener(v -> moveMonth(1));
        // Until the show listener sets them, the colours follow the screen's theme.
        TypedArray ta = view.getContext().obtainStyledAttributes(new int[]{R.attr.global_text_color,
                R.attr.style_sub_text_color});
        // Where the theme lacks an attribute the hard-coded default stays; the weekday names and
        // the arrows take the sub-text colour.
        mCurMonthTextColor = ta.getColor(0, mCurMonthTextColor);
        mOtherMonthTextColor = ta.getColor(1, mOtherMonthTextColor);
        mWeekTextColor = mOtherMonthTextColor;
        mArrowColor = mOtherMonthTextColor;
        ta.recycle();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the views exist, so render calls made by the setters and by scrollToCalendar
        // from here on draw at once; the render below draws everything else.
        if (mShowListener != null) {
            mShowListener.onShow(this);
        }
        render();
    }

    public void setShowListener(ShowListener showListener) {
        mShowListener = showListener;
    }

    public void setSelectListener(SelectListener selectListener) {
        mSelectListener = selectListener;
    }

    /**
     * Shows the month of the given day and marks the day.
     */
    public void scrollToCalendar(int year, int month, int day) {
        // The month runs from 1 to 12, unlike java.util.Calendar.
        mYear = year;
        mMonth = month;
        mSelectedYear = year;
        mSelectedMonth = month;
        mSelectedDay = day;
        render();
    }

    /**
     * @param selectedBgColor              the mark behind the picked day
     * @param selectedTextColor            the picked day's number
     * @param selectedOtherMonthTextColor  the picked day's number when it lies in a neighbouring month
     */
    public void setSelectedColor(int selectedBgColor, int selectedTextColor, int selectedOtherMonthTextColor) {
        mSelectedBgColor = selectedBgColor;
        mSelectedTextColor = selectedTextColor;
        mSelectedOtherMonthTextColor = selectedOtherMonthTextColor;
        render();
    }

    /**
     * @param currentDayTextColor today's number
     * @param curMonthTextColor   the numbers and the title of the shown month
     * @param otherMonthTextColor the numbers of the neighbouring months' days
     * @param weekTextColor       the weekday names
     * @param arrowColor          the month arrows
     */
    public void setTextColor(int currentDayTextColor, int curMonthTextColor, int otherMonthTextColor,
                             int weekTextColor, int arrowColor) {
        mCurrentDayTextColor = currentDayTextColor;
        mCurMonthTextColor = curMonthTextColor;
        mOtherMonthTextColor = otherMonthTextColor;
        mWeekTextColor = weekTextColor;
        mArrowColor = arrowColor;
        render();
    }

    /**
     * The month arithmetic goes through a lenient java.util.Calendar: month 1 with step -1 sets
     * month index -1, which becomes December of the year before, and month 12 with step 1 becomes
     * January of the next year.
     */
    private void moveMonth(int step) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // clear drops the current time fields, so only the year, the month and day 1 are set.
        calendar.clear();
        calendar.set(mYear, mMonth - 1 + step, 1);
        mYear = calendar.get(java.util.Calendar.YEAR);
        mMonth = calendar.get(java.util.Calendar.MONTH) + 1;
        render();
    }

    private void render() {
        // Before onCreateView this returns, so the setters only store values.
        if (llDays == null) {
            return;
        }
        // The title shows the year and month as "yyyy-MM" with ASCII digits.
        tvMonth.setText(String.format(Locale.ENGLISH, "%04d-%02d", mYear, mMonth));
        tvMonth.setTextColor(mCurMonthTextColor);
        // SRC_IN repaints the arrow icons entirely in the arrow colour.
        ivPreMonth.setColorFilter(mArrowColor, PorterDuff.Mode.SRC_IN);
        ivNextMonth.setColorFilter(mArrowColor, PorterDuff.Mode.SRC_IN);

        // Monday first, like the week of the reports
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        // Cleared first because render runs again on every change.
        llWeekBar.removeAllViews();
        for (int i = 0; i < COLUMNS; i++) {
            TextView tvWeek = newCell();
            // getShortWeekdays is indexed by the java.util.Calendar constants, SUNDAY 1 to
            // SATURDAY 7: columns 0 to 5 take MONDAY plus the column, Monday to Saturday, and the
            // last column takes SUNDAY.
            tvWeek.setText(weekdays[i == COLUMNS - 1 ? java.util.Calendar.SUNDAY : i + java.util.Calendar.MONDAY]);
            tvWeek.setTextColor(mWeekTextColor);
            llWeekBar.addView(tvWeek, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        java.util.Calendar today = java.util.Calendar.getInstance();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(mYear, mMonth - 1, 1);
        // Counts the days from Monday back to the 1st: DAY_OF_WEEK is 1 for Sunday through 7 for
        // Saturday, so a Monday 1st gives (2+5)%7 = 0, a Sunday 1st gives 6 and a Saturday 1st
        // gives 5.
        int offset = (day.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
        // The grid starts on that Monday, which may fall in the previous month.
        day.add(java.util.Calendar.DAY_OF_MONTH, -offset);

        llDays.removeAllViews();
        // Rows are 40 dp high, and the same height sets the corner radius of the selection mark.
        int cellHeight = UIUtil.dip2px(getContext(), 40);
        for (int row = 0; row < ROWS; row++) {
            LinearLayout llRow = new LinearLayout(getContext());
            llRow.setOrientation(LinearLayout.HORIZONTAL);
            for (int column = 0; column < COLUMNS; column++) {
                // Copied into finals for the click lambda, because day keeps moving.
                final int y = day.get(java.util.Calendar.YEAR);
                final int m = day.get(java.util.Calendar.MONTH) + 1;
                final int d = day.get(java.util.Calendar.DAY_OF_MONTH);
                // The month alone is enough: the 42 days span at most three consecutive months, so
                // no cell from another year shares the shown month number.
                boolean inMonth = m == mMonth;
                boolean isToday = y == today.get(java.util.Calendar.YEAR)
                        && m == today.get(java.util.Calendar.MONTH) + 1
                        && d == today.get(java.util.Calendar.DAY_OF_MONTH);
                boolean isSelected = y == mSelectedYear && m == mSelectedMonth && d == mSelectedDay;

                TextView tvDay = newCell();
                tvDay.setText(String.valueOf(d));
                // Selection takes precedence over today, and today over the plain colours.
                if (isSelected) {
                    GradientDrawable mark = new GradientDrawable();
                    // A radius of half the cell height rounds the mark's ends.
                    mark.setCornerRadius(cellHeight / 2f);
                    mark.setColor(mSelectedBgColor);
                    tvDay.setBackground(mark);
                    tvDay.setTextColor(inMonth ? mSelectedTextColor : mSelectedOtherMonthTextColor);
                } else if (isToday) {
                    tvDay.setTextColor(mCurrentDayTextColor);
                } else {
                    tvDay.setTextColor(inMonth ? mCurMonthTextColor : mOtherMonthTextColor);
                }
                tvDay.setOnClickListener(v -> onDayClick(y, m, d));
                llRow.addView(tvDay, new LinearLayout.LayoutParams(0, cellHeight, 1));
                // Advances one day per cell; Calendar carries the date across month ends.
                day.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
            llDays.addView(llRow);
        }
    }

    private TextView newCell() {
        // Every cell gets centred text at 14 sp.
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        return textView;
    }

    /**
     * The fields are updated before the listener runs, and dismiss follows whether or not a
     * listener is set.
     */
    private void onDayClick(int year, int month, int day) {
        mSelectedYear = year;
        mSelectedMonth = month;
        mSelectedDay = day;
        if (mSelectListener != null) {
            // A library Calendar with a 1 to 12 month; isClick is always true when the call comes
            // from here.
            Calendar calendar = new Calendar();
            calendar.setYear(year);
            calendar.setMonth(month);
            calendar.setDay(day);
            mSelectListener.onCalendarSelect(calendar, true);
        }
        dismiss();
    }

    /**
     * Runs in onViewCreated with this dialog, before its first render.
     */
    public interface ShowListener {
        void onShow(CalendarDialog dialog);
    }

    /**
     * Receives the tapped day.
     */
    public interface SelectListener {
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }
}
