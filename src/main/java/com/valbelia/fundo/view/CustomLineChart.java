/*
 * Subclasses the chart library's LineChart without adding behaviour. Its three constructors pass
 * straight to the matching parent ones, so it can be built in code or inflated from a layout.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

/**
 * 报告页的折线图 (the stress report's week, month and year line).
 */
public class CustomLineChart extends LineChart {

    public CustomLineChart(Context context) {
        super(context);
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
