/*
 * Stores one step record of a watch as a greenDAO row, with every measured value kept as text that
 * readers parse. MainService writes a row for each STEP record it receives and leaves the day
 * fields null. Its saveDayTotal fills the day fields of a separate total row, and daySteps sums
 * the other rows of one mac and date.
 */
package com.pelrinor.weloopbtsmartdevice.data.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Step record of a device. Watch type 3 stores daily totals in rows whose step is "0" (dayStep, dayCalorie, dayDistance).
 */
@Entity
public class RunData {
    /**
     * Null on a new object, so insertOrReplace adds a row and greenDAO assigns the key; a row read
     * back keeps its id, so writing it again replaces that row.
     */
    @Id(autoincrement = true)
    private Long id;
    private String mac;
    /** yyyy-MM-dd */
    private String date;
    /** HH:mm:ss */
    private String hour;
    /**
     * Date and hour joined by one space (yyyy-MM-dd HH:mm:ss) for a measured row; a total row
     * written by saveDayTotal holds the date alone.
     */
    private String binTime;
    /**
     * Must stay integer text, since daySteps sums it with Integer.parseInt.
     */
    private String step;
    private String calorie;
    private String distance;
    /**
     * Set only on a day-total row, as integer text.
     */
    private String dayStep;
    private String dayCalorie;
    private String dayDistance;

    public RunData(Long id, String mac, String date, String hour, String binTime, String step, String calorie, String distance, String dayStep, String dayCalorie, String dayDistance) {
        this.id = id;
        this.mac = mac;
        this.date = date;
        this.hour = hour;
        this.binTime = binTime;
        this.step = step;
        this.calorie = calorie;
        this.distance = distance;
        this.dayStep = dayStep;
        this.dayCalorie = dayCalorie;
        this.dayDistance = dayDistance;
    }

    public RunData() {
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

    public String getBinTime() {
        return this.binTime;
    }

    public void setBinTime(String binTime) {
        this.binTime = binTime;
    }

    public String getStep() {
        return this.step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getCalorie() {
        return this.calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getDistance() {
        return this.distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDayStep() {
        return this.dayStep;
    }

    public void setDayStep(String dayStep) {
        this.dayStep = dayStep;
    }

    public String getDayCalorie() {
        return this.dayCalorie;
    }

    public void setDayCalorie(String dayCalorie) {
        this.dayCalorie = dayCalorie;
    }

    public String getDayDistance() {
        return this.dayDistance;
    }

    public void setDayDistance(String dayDistance) {
        this.dayDistance = dayDistance;
    }
}
