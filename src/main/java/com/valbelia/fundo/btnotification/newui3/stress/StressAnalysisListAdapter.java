/*
 * Fills the shared analysis item layout for each AnalysisEntity: the name as plain text, and the
 * value followed by a space and the unit as one string. Only the value part is enlarged and bold.
 * CommonAdapter calls convert per row, and setDatas replaces the data list.
 */
package com.valbelia.fundo.btnotification.newui3.stress;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.entity.AnalysisEntity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class StressAnalysisListAdapter extends CommonAdapter<AnalysisEntity>  {
    public StressAnalysisListAdapter(Context context, List<AnalysisEntity> mDatas) {
        super(context, R.layout.ui3_common_analysis_item_layout, mDatas);
    }

    @Override
    protected void convert(ViewHolder holder, AnalysisEntity entity, int position) {
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_value = holder.getView(R.id.tv_value);
        // Null entities leave the row's previous text in the recycled views.
        if (entity !=null){
            tv_name.setText(entity.name);

            //b) 改变某一个Span的字体样式
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Stays 0 for an empty value, making both spans empty, so nothing is styled.
            int valueLength = 0;
            if (!TextUtils.isEmpty(entity.value)){
                builder.append(entity.value);
                valueLength = entity.value.length();
            }
            // The space is appended whether or not a unit follows, so value "42" with no unit
            // displays as "42 ", and an entity with neither shows a single blank.
            builder.append(" ");
            if (!TextUtils.isEmpty(entity.unit)){
                builder.append(entity.unit);
                int unitLength = entity.unit.length();
            }
            //RelativeSizeSpan:改变相对于默认大小的字体大小
            RelativeSizeSpan sizeSpan=new RelativeSizeSpan(1.5f);
            //StyleSpan:改变字体样式。
            StyleSpan styleSpan=new StyleSpan(Typeface.BOLD);
            //为数字部分设置字体大小
            builder.setSpan(sizeSpan,0,valueLength,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // The spans cover [0, valueLength) only, leaving the space and the unit at normal size
            // and weight.
            builder.setSpan(styleSpan,0, valueLength,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tv_value.setText(builder);
        }
    }

    public void setDatas(List<AnalysisEntity> mDatas) {
        // Swaps the list reference only; call notifyDataSetChanged afterwards to redraw the rows.
        this.mDatas = mDatas;
    }

}
