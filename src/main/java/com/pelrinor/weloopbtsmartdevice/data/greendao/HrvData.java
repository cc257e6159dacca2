/*
 * greenDAO entity for one heart-rate variability value of a device, kept with its day as text and
 * its instant as a Date, and keyed by an autoincrement id.
 */
package com.pelrinor.weloopbtsmartdevice.data.greendao;

import java.util.Date;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Heart-rate variability record of a device.
 */
@Entity
public class HrvData {
    @Id(autoincrement = true)
    private Long id;
    private String mac;
    private String date;
    private Date time;
    /** milliseconds */
    private int hrvValue;

    /**
     * Fills every column; a null id leaves the key for greenDAO to assign on insert.
     */
    public HrvData(Long id, String mac, String date, Date time, int hrvValue) {
        this.id = id;
        this.mac = mac;
        this.date = date;
        this.time = time;
        this.hrvValue = hrvValue;
    }

    /**
     * Builds an empty record to fill through the setters: strings and time start null, and
     * hrvValue starts at 0.
     */
    public HrvData() {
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

    public Date getTime() {
        return this.time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Returned as the int stored, with no conversion or range check.
     */
    public int getHrvValue() {
        return this.hrvValue;
    }

    public void setHrvValue(int hrvValue) {
        this.hrvValue = hrvValue;
    }
}
