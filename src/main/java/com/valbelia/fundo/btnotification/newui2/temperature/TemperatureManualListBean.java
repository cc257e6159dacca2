package com.valbelia.fundo.btnotification.newui2.temperature;

import com.pelrinor.weloopbtsmartdevice.data.greendao.Temperature;

import java.util.List;

/**
 * One month of manual body-temperature measurements: their average, the time of the newest one
 * and the records themselves.
 */
public class TemperatureManualListBean {
    public double avgTemperature;
    public String time;
    public List<Temperature> manualList;
}
