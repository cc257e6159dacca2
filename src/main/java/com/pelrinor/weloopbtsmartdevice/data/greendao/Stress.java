/*
 * Stores one day of stress readings of a watch as a greenDAO row holding a 48-byte array, one byte
 * per half hour. MainService keeps a single row per mac and stressDate and writes each STRESS
 * record into slot hour * 2 + minute / 30; for example, 13:45 gives slot 27.
 */
package com.pelrinor.weloopbtsmartdevice.data.greendao;

import java.util.Date;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Stress record of a device for one day: one value (1..100, 0 for none) per half hour.
 */
@Entity
public class Stress {
    @Id(autoincrement = true)
    private Long id;
    private String mac;
    /** yyyy-MM-dd */
    private String stressDate;
    /**
     * Set from DateUtils.dayOf of the record's time when MainService creates the row; later
     * records keep it.
     */
    private Date timeMillis;
    /** 48 half-hour values */
    private byte[] stressRaw;

    public Stress(Long id, String mac, String stressDate, Date timeMillis, byte[] stressRaw) {
        this.id = id;
        this.mac = mac;
        this.stressDate = stressDate;
        this.timeMillis = timeMillis;
        this.stressRaw = stressRaw;
    }

    public Stress() {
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

    public String getStressDate() {
        return this.stressDate;
    }

    public void setStressDate(String stressDate) {
        this.stressDate = stressDate;
    }

    public Date getTimeMillis() {
        return this.timeMillis;
    }

    public void setTimeMillis(Date timeMillis) {
        this.timeMillis = timeMillis;
    }

    public byte[] getStressRaw() {
        return this.stressRaw;
    }

    public void setStressRaw(byte[] stressRaw) {
        this.stressRaw = stressRaw;
    }
}
