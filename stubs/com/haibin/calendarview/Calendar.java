// Stand-in for CalendarView's Calendar (com.haibin.calendarview, not served here): one calendar
// day, with months counted 1 to 12, and the schemes (marks) put on it.
package com.haibin.calendarview;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Calendar {
    private int year;
    private int month;
    private int day;
    private List<Scheme> schemes;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<Scheme> getSchemes() {
        return schemes;
    }

    public void addScheme(Scheme scheme) {
        if (schemes == null) {
            schemes = new ArrayList<>();
        }
        schemes.add(scheme);
    }

    /**
     * @return the days from the other day to this one (negative when this one is earlier)
     */
    public int differ(Calendar other) {
        return (int) (epochDay() - other.epochDay());
    }

    private long epochDay() {
        java.util.Calendar calendar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis() / (24L * 60 * 60 * 1000);
    }

    /**
     * "yyyyMMdd", the key of a day in maps.
     */
    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "%04d%02d%02d", year, month, day);
    }

    /**
     * A mark on a day, carrying the caller's object.
     */
    public static class Scheme {
        private Object obj;

        public Object getObj() {
            return obj;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }
    }
}
