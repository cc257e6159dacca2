/*
 * greenDAO entity holding one blood-pressure reading per row, tagged with the device's mac. The
 * day and the time of day are kept as separate strings, and both pressures are kept as text. The
 * id is a Long so it can be null, which lets greenDAO assign the autoincrement key on insert.
 */
package com.pelrinor.weloopbtsmartdevice.data.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Blood-pressure reading of a device.
 */
@Entity
public class Bloodpressure {
    @Id(autoincrement = true)
    private Long id;
    /**
     * Tells readings of different devices apart within the one table.
     */
    private String mac;
    /** yyyy-MM-dd */
    private String date;
    /** HH:mm:ss */
    private String hour;
    /** systolic, as text */
    private String heightBlood;
    /** diastolic, as text */
    private String minBlood;

    /**
     * Fills every column at once; pass a null id for a new row so the key is assigned on insert.
     */
    public Bloodpressure(Long id, String mac, String date, String hour, String heightBlood, String minBlood) {
        this.id = id;
        this.mac = mac;
        this.date = date;
        this.hour = hour;
        this.heightBlood = heightBlood;
        this.minBlood = minBlood;
    }

    /**
     * Builds an empty record to fill through the setters; every field starts null.
     */
    public Bloodpressure() {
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

    public String getHeightBlood() {
        return this.heightBlood;
    }

    public void setHeightBlood(String heightBlood) {
        this.heightBlood = heightBlood;
    }

    public String getMinBlood() {
        return this.minBlood;
    }

    public void setMinBlood(String minBlood) {
        this.minBlood = minBlood;
    }
}
