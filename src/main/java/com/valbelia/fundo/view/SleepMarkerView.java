/*
 * Shows a chart marker for stacked sleep bars. When a bar segment is highlighted, it shows that
 * segment's sleep label and its minutes as text, with the hours and minutes enlarged and bold.
 * refreshContent takes the highlight's stack index and uses it both to read the segment value and
 * to pick one of four labels. It then builds the styled text and lets the base class refresh. Only
 * after that does it set visibility, based on the sum of the whole bar.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.maxcares.aliensx.R;

public class SleepMarkerView extends MarkerView {
    private LinearLayout llMarkerContent;
    private TextView tvContent;

    /**
     * Caps how many stack values count toward the bar total. Stack indices also wrap onto this
     * many labels.
     */
    private static final int SLEEP_TYPE_COUNT = 4;

    public SleepMarkerView(Context context) {
        super(context, R.layout.ui3_sleep_marker_view);
        llMarkerContent = findViewById(R.id.ll_marker_content);
        tvContent = findViewById(R.id.tv_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // This one index drives both the value read and the label chosen, so stack order must
        // match the label order in getSleepTypeString.
        int stackIndex = highlight.getStackIndex();

        int sleepMinutes = getSleepMinutes(e, stackIndex);
        String sleepType = getSleepTypeString(stackIndex);
        tvContent.setText(formatValue(sleepType, sleepMinutes));

        super.refreshContent(e, highlight);
        // Visibility depends on the whole bar, not on the selected segment. A zero-minute segment
        // inside a non-empty bar still shows, for example "label 0 h 0 m".
        if (getTotalSleepMinutes(e) > 0) {
            llMarkerContent.setVisibility(View.VISIBLE);
        } else {
            llMarkerContent.setVisibility(View.INVISIBLE);
        }
    }

    private int getTotalSleepMinutes(Entry entry) {
        float total = 0;
        if (entry instanceof BarEntry) {
            float[] yVals = ((BarEntry) entry).getYVals();
            if (yVals != null) {
                // Counts at most the first four values. A five-value stack ignores its last entry.
                int size = yVals.length > SLEEP_TYPE_COUNT ? SLEEP_TYPE_COUNT : yVals.length;
                for (int i = 0; i < size; i++) {
                    total += yVals[i];
                }
            }
        }
        // The float sum is truncated, not rounded. For example, 30.6 + 29.6 = 60.2 gives 60.
        return (int) total;
    }

    private int getSleepMinutes(Entry entry, int stackIndex) {
        float sleepValue = 0;
        if (entry instanceof BarEntry) {
            float[] yVals = ((BarEntry) entry).getYVals();
            // Gives 0 when the entry is not a BarEntry, has no stack values, or the index is at or
            // beyond the array length.
            if (yVals != null && stackIndex < yVals.length) {
                sleepValue = yVals[stackIndex % yVals.length];
            }
        }
        return (int) sleepValue;
    }

    private String getSleepTypeString(int stackIndex) {
        String[] sleepTypes = {getResources().getString(R.string.deep_sleep),
                getResources().getString(R.string.lightsleep),
                getResources().getString(R.string.sleep_rapid_eye_movement),
                getResources().getString(R.string.sleep_not)};
        // Indices wrap modulo four. For example, stack index 5 maps to 5 % 4 = 1, the second
        // string.
        return sleepTypes[stackIndex % SLEEP_TYPE_COUNT];
    }

    private SpannableStringBuilder formatValue(String sleepType, int minutes) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // An empty label yields empty text, so no spans are set on offsets that would not exist.
        if (TextUtils.isEmpty(sleepType)) {
            return builder;
        }

        // 类型 #h # m
        String h = String.valueOf(minutes / 60);
        // For example, 135 minutes splits into h = "2" and m = "15".
        String m = String.valueOf(minutes % 60);
        builder.append(sleepType);
        builder.append(" ");
        builder.append(h);
        builder.append(" ");
        builder.append("h");
        builder.append(" ");
        builder.append(m);
        builder.append(" ");
        builder.append("m");
        // #h
        int firstStart = sleepType.length() + 1;
        int firstEnd = firstStart + h.length();
        RelativeSizeSpan firstSizeSpan = new RelativeSizeSpan(1.2f);
        StyleSpan firstStyleSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(firstSizeSpan, firstStart, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(firstStyleSpan, firstStart, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // #m
        int secondStart = firstEnd + 1 + 1 + 1;
        int secondEnd = secondStart + m.length();
        RelativeSizeSpan secondSizeSpan = new RelativeSizeSpan(1.2f);
        StyleSpan secondStyleSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(secondSizeSpan, secondStart, secondEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(secondStyleSpan, secondStart, secondEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public MPPointF getOffset() {
        // center the marker horizontally and place it above the point
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
