package com.valbelia.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers for the reports. Dates given as strings are "yyyy-MM-dd" (anything after the day is
 * ignored). The label lists hold one entry per day ("MM-dd") or per month ("MM") of a range,
 * both ends included, so an entry's index is its x position on a chart.
 */
public class DateUtils {

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    /**
     * @return the date of a "yyyy-MM-dd" string, or null when it does not parse
     */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return format("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return the start (midnight) of the date's day
     */
    public static Calendar dayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Days from start to end as "MM-dd", both included. Empty when either does not parse or end is
     * before start.
     */
    public static List<String> getDays(String startDate, String endDate) {
        List<String> days = new ArrayList<>();
        Date start = parseDate(startDate);
        Date end = parseDate(endDate);
        if (start == null || end == null) {
            return days;
        }
        SimpleDateFormat sdf = format("MM-dd");
        Calendar calendar = dayOf(start);
        Calendar last = dayOf(end);
        while (!calendar.after(last)) {
            days.add(sdf.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * Months from the month of start to the month of end as "MM", both included.
     */
    public static List<String> getMonths(String startDate, String endDate) {
        List<String> months = new ArrayList<>();
        Date start = parseDate(startDate);
        Date end = parseDate(endDate);
        if (start == null || end == null) {
            return months;
        }
        SimpleDateFormat sdf = format("MM");
        Calendar calendar = dayOf(start);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = dayOf(end);
        while (!calendar.after(last)) {
            months.add(sdf.format(calendar.getTime()));
            calendar.add(Calendar.MONTH, 1);
        }
        return months;
    }

    /**
     * The number of calendar days the range covers, both ends included: a whole month gives its
     * length, one day gives 1.
     */
    public static int daysBetween(Date startDate, Date endDate) {
        Calendar start = dayOf(startDate);
        Calendar end = dayOf(endDate);
        int days = 0;
        while (!start.after(end)) {
            days++;
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * "HH:mm" every stepMinute minutes from start up to end.
     */
    public static List<String> getMinutes(Date startDate, Date endDate, int stepMinute) {
        List<String> minutes = new ArrayList<>();
        SimpleDateFormat sdf = format("HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        while (!calendar.getTime().after(endDate)) {
            minutes.add(sdf.format(calendar.getTime()));
            calendar.add(Calendar.MINUTE, stepMinute);
        }
        return minutes;
    }

    /**
     * "HH:00" every stepHour hours from the hour of start to the end rounded up to a whole hour.
     */
    public static List<String> getSleepHours(Date startDate, Date endDate, int stepHour) {
        List<String> hours = new ArrayList<>();
        SimpleDateFormat sdf = format("HH:00");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Calendar last = Calendar.getInstance();
        last.setTime(endDate);
        if (last.get(Calendar.MINUTE) != 0 || last.get(Calendar.SECOND) != 0) {
            last.set(Calendar.MINUTE, 0);
            last.set(Calendar.SECOND, 0);
            last.add(Calendar.HOUR_OF_DAY, 1);
        }
        last.set(Calendar.MILLISECOND, 0);
        while (!calendar.after(last)) {
            hours.add(sdf.format(calendar.getTime()));
            calendar.add(Calendar.HOUR_OF_DAY, stepHour);
        }
        return hours;
    }

    /**
     * The weekday's name in the phone's language.
     */
    public static String getDayForWeek(Context context, Date date) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    public static String formateDate_YearMonthDay(Date date) {
        return format("yyyy-MM-dd").format(date);
    }

    /**
     * The date as the phone's language writes it.
     */
    public static String formateDateCommonUse(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }
}
