/*
 * Renders each AnalysisEntity as one list row. The name goes into tv_name as plain text. tv_value
 * gets one styled line that joins value, unit, valueAppend and unitAppend with single spaces and
 * skips any of them that is null or empty. The value and the valueAppend part are drawn 1.2 times
 * larger and bold, while both units stay plain. The rows live in the CommonAdapter base as mDatas,
 * which setDatas replaces.
 */
package com.valbelia.fundo.btnotification.newui3.sleep;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.entity.AnalysisEntity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class SleepAnalysisListAdapter extends CommonAdapter<AnalysisEntity> {
    public static final int TYPE_TOTAL = 0;
    public static final int TYPE_LIGHT_SLEEP = 1;
    public static final int TYPE_DEEP_SLEEP = 2;
    public static final int TYPE_WAKEUP = 3;
    public static final int TYPE_RAPID_EYE_MOVEMENT = 4;
    /**
     * Holds the five type codes in ascending order, 0 to 4.
     */
    public static final int [] TYPES = {TYPE_TOTAL,TYPE_LIGHT_SLEEP,TYPE_DEEP_SLEEP,TYPE_WAKEUP,TYPE_RAPID_EYE_MOVEMENT};
    public SleepAnalysisListAdapter(Context mContext, List<AnalysisEntity> datas) {
        super(mContext, R.layout.ui3_common_analysis_item_layout, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, AnalysisEntity item, int position) {
        TextView tv_name = viewHolder.getView(R.id.tv_name);
        TextView tv_value = viewHolder.getView(R.id.tv_value);

        // A null item sets no text, so the row's views keep whatever they already showed.
        if (item != null) {
            tv_name.setText(item.name);
            // Each length stays 0 when its part is missing, so the span offsets below count only
            // text that was actually appended.
            int valueLen = 0;
            int unitLen = 0;
            int valueAppendLen = 0;
            int unitAppendLen = 0;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(item.value)) {
                spannableStringBuilder.append(item.value);
                valueLen = item.value.length();
            }
            if (!TextUtils.isEmpty(item.unit)) {
                spannableStringBuilder.append(" ").append(item.unit);
                unitLen = item.unit.length();
            }

            if (!TextUtils.isEmpty(item.valueAppend)) {
                spannableStringBuilder.append(" ").append(item.valueAppend);
                valueAppendLen = item.valueAppend.length();
            }

            if (!TextUtils.isEmpty(item.unitAppend)) {
                spannableStringBuilder.append(" ").append(item.unitAppend);
                unitAppendLen = item.unitAppend.length();
            }

            RelativeSizeSpan valueSizeSpan = new RelativeSizeSpan(1.2f);
            RelativeSizeSpan unitAppendSizeSpan = new RelativeSizeSpan(1.2f);

            StyleSpan valueStyleSpan = new StyleSpan(Typeface.BOLD);
            StyleSpan unitAppendStyleSpan = new StyleSpan(Typeface.BOLD);

            // With an empty value, valueLen is 0 and both spans cover no characters.
            spannableStringBuilder.setSpan(valueSizeSpan, 0, valueLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(valueStyleSpan, 0, valueLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            if (valueAppendLen > 0) {
                // skip the value, the unit and the spaces placed before each of them
                int start = valueLen + unitLen + (unitLen > 0 ? 2 : 1);
                // For value "7", unit "h" and valueAppend "30", the text is "7 h 30", so start is
                // 1 + 1 + 2 = 4 and end is 6, covering "30". With no unit the text is "7 30" and
                // start is 1 + 0 + 1 = 2.
                int end = start + valueAppendLen;
                spannableStringBuilder.setSpan(unitAppendSizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableStringBuilder.setSpan(unitAppendStyleSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv_value.setText(spannableStringBuilder);
        }
    }

    /**
     * Swaps the list reference only; nothing here refreshes the view.
     */
    public void setDatas(List<AnalysisEntity> datas) {
        mDatas = datas;
    }
}
