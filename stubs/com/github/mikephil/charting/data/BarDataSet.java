// Stand-in for MPAndroidChart's BarDataSet (not served here): bars whose range spans their stacks.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    @Override
    protected float low(BarEntry e) {
        return e.getLow();
    }

    @Override
    protected float high(BarEntry e) {
        return e.getHigh();
    }
}
