/*
 * Stores one sleep segment of a watch as a greenDAO row, all values as text. MainService builds
 * each row from a SLEEP record. starttimes is the record's time, endTime adds the minutes the
 * record gave, and sleepmillisecond holds that length. date is the start's day, so a 90-minute
 * segment starting at 23:00:00 is stored as "5400000", ends at 00:30:00 the next day and stays on
 * the day it began.
 */
package com.pelrinor.weloopbtsmartdevice.data.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Sleep segment of a device. sleeptype: "0" awake, "1" light, "2" deep, "3" REM.
 */
@Entity
public class SleepData {
    /**
     * Null on a new object, so insertOrReplace adds a row and greenDAO assigns the key.
     */
    @Id(autoincrement = true)
    private Long id;
    private String mac;
    private String mid;
    /** yyyy-MM-dd HH:mm:ss */
    private String starttimes;
    /** yyyy-MM-dd HH:mm:ss */
    private String endTime;
    /** length in milliseconds, as text */
    private String sleepmillisecond;
    /** yyyy-MM-dd */
    private String date;
    /**
     * MainService writes this field and the next two as null; it records the segment's kind only
     * in sleeptype.
     */
    private String deepsleep;
    private String lightsleep;
    private String autosleep;
    /**
     * Copied unchanged from the SLEEP record's fourth field, so it holds whatever code the watch
     * sent.
     */
    private String sleeptype;

    /**
     * Argument order follows the field order; MainService passes null for id, for mid and for the
     * three sleep totals.
     */
    public SleepData(Long id, String mac, String mid, String starttimes, String endTime, String sleepmillisecond, String date, String deepsleep, String lightsleep, String autosleep, String sleeptype) {
        this.id = id;
        this.mac = mac;
        this.mid = mid;
        this.starttimes = starttimes;
        this.endTime = endTime;
        this.sleepmillisecond = sleepmillisecond;
        this.date = date;
        this.deepsleep = deepsleep;
        this.lightsleep = lightsleep;
        this.autosleep = autosleep;
        this.sleeptype = sleeptype;
    }

    public SleepData() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMid() {
        return this.mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getStarttimes() {
        return this.starttimes;
    }

    public void setStarttimes(String starttimes) {
        this.starttimes = starttimes;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSleepmillisecond() {
        return this.sleepmillisecond;
    }

    public void setSleepmillisecond(String sleepmillisecond) {
        this.sleepmillisecond = sleepmillisecond;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDeepsleep() {
        return this.deepsleep;
    }

    public void setDeepsleep(String deepsleep) {
        this.deepsleep = deepsleep;
    }

    public String getLightsleep() {
        return this.lightsleep;
    }

    public void setLightsleep(String lightsleep) {
        this.lightsleep = lightsleep;
    }

    public String getAutosleep() {
        return this.autosleep;
    }

    public void setAutosleep(String autosleep) {
        this.autosleep = autosleep;
    }

    public String getSleeptype() {
        return this.sleeptype;
    }

    public void setSleeptype(String sleeptype) {
        this.sleeptype = sleeptype;
    }
}
