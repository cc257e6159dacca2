// Stand-in for MPAndroidChart's PercentFormatter (not served here): one decimal, with " %" when the
// pie chart shows percentages.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {
    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");
    private final PieChart mPieChart;

    public PercentFormatter(PieChart pieChart) {
        mPieChart = pieChart;
    }

    @Override
    public String getFormattedValue(float value) {
        String text = mFormat.format(value);
        return mPieChart != null && mPieChart.isUsePercentValuesEnabled() ? text + " %" : text;
    }
}
