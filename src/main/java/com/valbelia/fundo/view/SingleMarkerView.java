/*
 * Chart marker that, for each highlighted entry, shows the label at the entry's x index from the
 * list passed in and the entry's y value through Utils.setformat with 1, then lets MarkerView lay
 * itself out.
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
 * Chart marker for one line: the label of the highlighted x and its value.
 */
public class SingleMarkerView extends MarkerView {
    private final TextView tvTime;
    private final TextView tvValue;
    private final List<String> labels;

    public SingleMarkerView(Context context, int layoutResource, List<String> labels) {
        super(context, layoutResource);
        this.labels = labels;
        tvTime = findViewById(R.id.tv_marker_time);
        tvValue = findViewById(R.id.tv_marker_value);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // x is truncated to an int index, so 3.7 reads labels[3].
        tvTime.setText(getLabel(labels, (int) e.getX()));
        tvValue.setText(Utils.setformat(1, e.getY()));
        // Called after the texts are set so the base class measures the new content.
        super.refreshContent(e, highlight);
    }

    static String getLabel(List<String> labels, int index) {
        // A null list or an index outside it gives an empty label instead of an exception.
        if (labels == null || index < 0 || index >= labels.size()) {
            return "";
        }
        return labels.get(index);
    }

    @Override
    public MPPointF getOffset() {
        // centre the marker above the point
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
