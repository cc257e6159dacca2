/*
 * greenDAO entity for one heart-rate value of a device. It keeps the day and the time of day as
 * strings, the instant as a Date, the beat value as text and the measurement mode as an int.
 * getHeartRate turns the text into a number for display.
 */
package com.pelrinor.weloopbtsmartdevice.data.greendao;

import java.util.Date;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Heart-rate record of a device: one beat value at a time. measureMode 0 is a manual measurement.
 */
@Entity
public class HearData {
    @Id(autoincrement = true)
    private Long id;
    private String mac;
    /** yyyy-MM-dd */
    private String date;
    /** HH:mm:ss */
    private String hour;
    /**
     * The full instant, alongside the date and hour strings; nothing here makes them agree.
     */
    private Date time;
    private String binTime;
    /** beats per minute, as text */
    private String heartbeat;
    /**
     * Being an int, it is 0, the manual mode, in a record built with the empty constructor until
     * set.
     */
    private int measureMode;

    /**
     * Fills every column; pass a null id for a new row so greenDAO assigns the key on insert.
     */
    public HearData(Long id, String mac, String date, String hour, Date time, String binTime, String heartbeat, int measureMode) {
        this.id = id;
        this.mac = mac;
        this.date = date;
        this.hour = hour;
        this.time = time;
        this.binTime = binTime;
        this.heartbeat = heartbeat;
        this.measureMode = measureMode;
    }

    public HearData() {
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

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return this.hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public Date getTime() {
        return this.time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getBinTime() {
        return this.binTime;
    }

    public void setBinTime(String binTime) {
        this.binTime = binTime;
    }

    public String getHeartbeat() {
        return this.heartbeat;
    }

    public void setHeartbeat(String heartbeat) {
        this.heartbeat = heartbeat;
    }

    public int getMeasureMode() {
        return this.measureMode;
    }

    public void setMeasureMode(int measureMode) {
        this.measureMode = measureMode;
    }

    /** The beat value as a number, for the manual-measurement list. */
    public int getHeartRate() {
        // "72" gives 72, but null, empty, decimal or non-numeric text such as "72.0" throws
        // NumberFormatException.
        return Integer.parseInt(heartbeat);
    }
}
