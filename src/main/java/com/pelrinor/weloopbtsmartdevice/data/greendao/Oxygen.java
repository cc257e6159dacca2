/*
 * greenDAO entity for one blood-oxygen reading of a device. It keeps the day and time of day as
 * separate strings and the percentage as text, such as "98". The id is nullable so new rows get an
 * autoincrement key on insert.
 */
package com.pelrinor.weloopbtsmartdevice.data.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Blood-oxygen reading of a device.
 */
@Entity
public class Oxygen {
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
    /** percent, as text */
    private String oxygen;

    /**
     * Fills every column at once; pass a null id for a row not yet stored.
     */
    public Oxygen(Long id, String mac, String date, String hour, String oxygen) {
        this.id = id;
        this.mac = mac;
        this.date = date;
        this.hour = hour;
        this.oxygen = oxygen;
    }

    public Oxygen() {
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

    /**
     * Returned as stored text; callers must parse it themselves to get a number.
     */
    public String getOxygen() {
        return this.oxygen;
    }

    public void setOxygen(String oxygen) {
        this.oxygen = oxygen;
    }
}
