/*
 * For a highlighted x, shows the label and the y of the entry at that exact x in each of the two
 * lists it was given. Where a list has no such entry, it shows "--".
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.valbelia.fundo.btnotification.R;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

import java.util.List;

/**
 * Chart marker for a high line and a low line: the label of the highlighted x and the high and
 * low values found at that x.
 */
public class MultiMarkerView extends MarkerView {
    private final TextView tvTime;
    private final TextView tvHigh;
    private final TextView tvLow;
    private final List<String> labels;
    private final List<Entry> highEntries;
    private final List<Entry> lowEntries;

    public MultiMarkerView(Context context, int layoutResource, List<String> labels, List<Entry> highEntries, List<Entry> lowEntries) {
        super(context, layoutResource);
        this.labels = labels;
        this.highEntries = highEntries;
        this.lowEntries = lowEntries;
        tvTime = findViewById(R.id.tv_marker_time);
        tvHigh = findViewById(R.id.tv_marker_high);
        tvLow = findViewById(R.id.tv_marker_low);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The x is truncated to int for the label index, while the value lookups use the float x
        // unchanged.
        tvTime.setText(SingleMarkerView.getLabel(labels, (int) e.getX()));
        tvHigh.setText("↑ " + getValue(highEntries, e.getX()));
        tvLow.setText("↓ " + getValue(lowEntries, e.getX()));
        super.refreshContent(e, highlight);
    }

    /**
     * Scans the list linearly and formats, through Utils.setformat, the first entry whose x equals
     * the given x exactly. A null list or no match gives "--".
     */
    private String getValue(List<Entry> entries, float x) {
        if (entries != null) {
            for (Entry entry : entries) {
                if (entry.getX() == x) {
                    return Utils.setformat(1, entry.getY());
                }
            }
        }
        return "--";
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally over the point, with its bottom edge on the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
