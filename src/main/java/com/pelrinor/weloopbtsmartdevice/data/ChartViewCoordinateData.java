package com.pelrinor.weloopbtsmartdevice.data;

import java.util.Date;

/**
 * One column of a report chart: its x slot, the value drawn, the range it spans and the time of
 * the data behind it.
 */
public class ChartViewCoordinateData {
    public int x;
    public int value;
    public int minValue;
    public int maxValue;
    public Date time;

    public Date getTime() {
        return time;
    }
}
