/*
 * Stores one temperature reading of a watch as a greenDAO row, with its time both as a Date and as
 * yyyy-MM-dd HH:mm:ss text. MainService writes each TEMP record with measureMode 1 and the body
 * value from the record. It stores 0 as the surface value when the record has none. isValid
 * accepts a reading that has a time and at least one non-null temperature.
 */
package com.pelrinor.weloopbtsmartdevice.data.greendao;

import java.util.Date;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Temperature reading of a device, in degrees Celsius. measureMode 0 is manual, 1 automatic.
 */
@Entity
public class Temperature {
    @Id(autoincrement = true)
    private Long id;
    private String mac;
    /** yyyy-MM-dd */
    private String date;
    private Date time;
    private String binTime;
    /**
     * A primitive, so an object from the no-arg constructor reads 0 (manual) until this is set.
     */
    private int measureMode;
    /**
     * Boxed so that null can stand for no value; a surface value of 0 still counts as a value in
     * isValid.
     */
    private Double bodyTemperature;
    private Double surfaceTemperature;

    public Temperature(Long id, String mac, String date, Date time, String binTime, int measureMode, Double bodyTemperature, Double surfaceTemperature) {
        this.id = id;
        this.mac = mac;
        this.date = date;
        this.time = time;
        this.binTime = binTime;
        this.measureMode = measureMode;
        this.bodyTemperature = bodyTemperature;
        this.surfaceTemperature = surfaceTemperature;
    }

    public Temperature() {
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

    public String getBinTime() {
        return this.binTime;
    }

    public void setBinTime(String binTime) {
        this.binTime = binTime;
    }

    public int getMeasureMode() {
        return this.measureMode;
    }

    public void setMeasureMode(int measureMode) {
        this.measureMode = measureMode;
    }

    public Double getBodyTemperature() {
        return this.bodyTemperature;
    }

    public void setBodyTemperature(Double bodyTemperature) {
        this.bodyTemperature = bodyTemperature;
    }

    public Double getSurfaceTemperature() {
        return this.surfaceTemperature;
    }

    public void setSurfaceTemperature(Double surfaceTemperature) {
        this.surfaceTemperature = surfaceTemperature;
    }

    /** A reading is valid when it has a time and a temperature. */
    public boolean isValid() {
        // For example, a set time with body null and surface 0.0 gives true, since only null is
        // tested.
        return time != null && (bodyTemperature != null || surfaceTemperature != null);
    }
}
