/*
 * Fills the marker's two text views for the highlighted entry. The chart library calls
 * refreshContent before drawing the marker and getOffset to place it.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.valbelia.fundo.btnotification.R;

import java.util.List;

/**
 * Chart marker of the HRV report: the selected point's value in milliseconds and the label of
 * its hour, day or month.
 */
public class HrvMarkerView extends MarkerView {
    private TextView tvContent;
    private TextView tvTime;
    private List<String> mLabels;

    public HrvMarkerView(Context context, int layoutResource, List<String> labels, String dataType) {
        super(context, layoutResource);
        mLabels = labels;
        tvContent = findViewById(R.id.tv_content);
        tvTime = findViewById(R.id.tv_time);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The value is cast to int, so 42.7 shows as 42.
        tvContent.setText((int) e.getY() + " " + getResources().getString(R.string.milliseconds));
        // x is rounded to pick a label. A null list or an index outside the list leaves the time
        // empty.
        int index = Math.round(e.getX());
        if (mLabels != null && index >= 0 && index < mLabels.size()) {
            tvTime.setText(mLabels.get(index));
        } else {
            tvTime.setText("");
        }
        // The parent call comes last so that it measures the marker with the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // centred over the point, above it
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
