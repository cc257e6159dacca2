/*
 * greenDAO entity recording that a device took an ECG measurement, holding its day as yyyy-MM-dd
 * text and its full instant as a Date. It stores no samples.
 */
package com.pelrinor.weloopbtsmartdevice.data.greendao;

import java.util.Date;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * ECG measurement of a device.
 */
@Entity
public class Ecg {
    @Id(autoincrement = true)
    private Long id;
    private String mac;
    /** yyyy-MM-dd */
    private String date;
    /**
     * Nothing here keeps this and date in step, so whoever sets one must set the other to the same
     * day.
     */
    private Date time;

    public Ecg(Long id, String mac, String date, Date time) {
        this.id = id;
        this.mac = mac;
        this.date = date;
        this.time = time;
    }

    public Ecg() {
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
}
