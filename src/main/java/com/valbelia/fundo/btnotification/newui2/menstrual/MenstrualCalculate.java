package com.valbelia.fundo.btnotification.newui2.menstrual;

import android.content.Context;
import android.content.SharedPreferences;

import com.haibin.calendarview.Calendar;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.valbelia.fundo.view.menstrual.SchemeData;

import java.util.HashMap;
import java.util.Map;

/**
 * 经期计算. From the saved cycle (the first day of the last period, the period length and the cycle
 * length) it marks every day from that first day until one cycle after today. Each cycle starts
 * with its period days (1 for the saved period, 2 for the predicted ones). The ovulation day is 14
 * days before the next period; the fertile days (3) run from 5 days before it to 4 days after it,
 * and the other days are safe (4).
 */
public class MenstrualCalculate {
    public static final String NAME_PERIOD = "NAME_PERIOD";
    public static final String IS_PERIOD_FIRST_SET = "IS_PERIOD_FIRST_SET";
    /** The first day of the last period, "yyyy-MM-dd". */
    public static final String PERIOD_START = "PERIOD_START";
    public static final String PERIOD_DAYS = "PERIOD_DAYS";
    public static final String PERIOD_CYCLE = "PERIOD_CYCLE";

    private static final int LUTEAL_DAYS = 14;
    private static final int FERTILE_DAYS_BEFORE = 5;
    private static final int FERTILE_DAYS_AFTER = 4;

    private static MenstrualCalculate sInstance;

    private Map<String, Calendar> mSchemeMap;
    private Calendar mNextPeriodCalendar;

    public static synchronized MenstrualCalculate getInstance() {
        if (sInstance == null) {
            sInstance = new MenstrualCalculate();
        }
        return sInstance;
    }

    /**
     * Reads the saved cycle and marks the days up to one cycle after today. Without a valid cycle
     * nothing is marked and isValid is false.
     */
    public synchronized void init() {
        mSchemeMap = null;
        mNextPeriodCalendar = null;
        Context context = BTNotificationApplication.getInstance();
        SharedPreferences sp = context.getSharedPreferences(NAME_PERIOD, Context.MODE_PRIVATE);
        int periodDays = sp.getInt(PERIOD_DAYS, 0);
        int cycleDays = sp.getInt(PERIOD_CYCLE, 0);
        java.util.Calendar start = java.util.Calendar.getInstance();
        try {
            start.setTime(Utils.setSimpleDateFormat("yyyy-MM-dd").parse(sp.getString(PERIOD_START, "")));
        } catch (Exception e) {
            return;
        }
        if (periodDays <= 0 || cycleDays <= periodDays) {
            return;
        }
        Calendar startDay = toCalendar(start);
        Calendar today = toCalendar(java.util.Calendar.getInstance());
        int todayOffset = today.differ(startDay);
        // The first cycle start after today; the saved first day when it is still to come
        int nextCycle = todayOffset < 0 ? 0 : todayOffset / cycleDays + 1;
        java.util.Calendar day = (java.util.Calendar) start.clone();
        day.add(java.util.Calendar.DAY_OF_MONTH, nextCycle * cycleDays);
        mNextPeriodCalendar = toCalendar(day);

        int ovulationDay = cycleDays - LUTEAL_DAYS;
        Map<String, Calendar> schemeMap = new HashMap<>();
        day = (java.util.Calendar) start.clone();
        for (int offset = 0; offset <= todayOffset + cycleDays; offset++) {
            int cycle = offset / cycleDays;
            int dayInCycle = offset % cycleDays;
            int type;
            if (dayInCycle < periodDays) {
                type = cycle == 0 ? 1 : 2;
            } else if (dayInCycle >= ovulationDay - FERTILE_DAYS_BEFORE && dayInCycle <= ovulationDay + FERTILE_DAYS_AFTER) {
                type = 3;
            } else {
                type = 4;
            }
            Calendar calendar = toCalendar(day);
            Calendar.Scheme scheme = new Calendar.Scheme();
            scheme.setObj(new SchemeData(type, type == 3 && dayInCycle == ovulationDay));
            calendar.addScheme(scheme);
            schemeMap.put(calendar.toString(), calendar);
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        mSchemeMap = schemeMap;
    }

    public synchronized boolean isValid() {
        return mSchemeMap != null;
    }

    public synchronized Calendar getNextPeriodCalendar() {
        return mNextPeriodCalendar;
    }

    /**
     * The marked days, keyed by Calendar.toString().
     */
    public synchronized Map<String, Calendar> getPeriodSchemeMap() {
        return mSchemeMap;
    }

    /**
     * The period days left from today on, today included; 0 when today is not a period day.
     */
    public int getPeriodLeftDays(Map<String, Calendar> schemeMap) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        int leftDays = 0;
        while (schemeMap != null) {
            Calendar calendar = schemeMap.get(toCalendar(day).toString());
            if (calendar == null || calendar.getSchemes() == null) {
                break;
            }
            SchemeData data = (SchemeData) calendar.getSchemes().get(0).getObj();
            if (data.getSchemeType() != 1 && data.getSchemeType() != 2) {
                break;
            }
            leftDays++;
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return leftDays;
    }

    private static Calendar toCalendar(java.util.Calendar day) {
        Calendar calendar = new Calendar();
        calendar.setYear(day.get(java.util.Calendar.YEAR));
        calendar.setMonth(day.get(java.util.Calendar.MONTH) + 1);
        calendar.setDay(day.get(java.util.Calendar.DAY_OF_MONTH));
        return calendar;
    }
}
