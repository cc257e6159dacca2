/*
 * Chart marker for a step bar that shows the rounded y value with a steps string, plus distance
 * and calorie taken from the entry's data when it is a StepInfoData. Other data, or none, shows 0
 * for both. The texts are filled in before MarkerView.refreshContent so that it measures them.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.maxcares.aliensx.R;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.valbelia.fundo.btnotification.newui3.step.StepInfoData;

/**
 * 步数柱状图气泡：the steps of the highlighted bar, and the distance and calorie its
 * StepInfoData carries.
 */
public class StepMarkerView extends MarkerView {
    private TextView tvStep;
    private TextView tvDistance;
    private TextView tvCalorie;

    public StepMarkerView(Context context) {
        super(context, R.layout.ui3_step_marker_view);
        tvStep = findViewById(R.id.tv_step);
        tvDistance = findViewById(R.id.tv_distance);
        tvCalorie = findViewById(R.id.tv_calorie);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // y is rounded to whole steps, so 1234.6 shows as 1235.
        tvStep.setText(Math.round(e.getY()) + " " + getResources().getString(R.string.everyday_pace));
        double distance = 0;
        double calorie = 0;
        if (e.getData() instanceof StepInfoData) {
            StepInfoData infoData = (StepInfoData) e.getData();
            distance = infoData.getDistance();
            calorie = infoData.getCalorie();
        }
        // Distance passes 2 and calorie passes 1 as the first argument to Utils.setformat, and
        // each result is inserted into its formatted string resource.
        tvDistance.setText(getResources().getString(R.string.step_marker_distance, Utils.setformat(2, distance)));
        tvCalorie.setText(getResources().getString(R.string.step_marker_calorie, Utils.setformat(1, calorie)));
        // The texts are set first so that the base class sizes the marker to them.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // 居中显示在柱子上方
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
