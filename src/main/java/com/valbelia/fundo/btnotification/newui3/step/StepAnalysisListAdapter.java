/*
 * Binds AnalysisEntity rows into the shared analysis item layout. The name goes in as plain text.
 * The value and the optional unit are joined into one spannable string, and only the value part is
 * enlarged and bold. CommonAdapter calls convert for each visible row, and setDatas swaps the
 * backing list.
 */
package com.valbelia.fundo.btnotification.newui3.step;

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

public class StepAnalysisListAdapter extends CommonAdapter<AnalysisEntity>  {
    public StepAnalysisListAdapter(Context context, List<AnalysisEntity> mDatas) {
        super(context, R.layout.ui3_common_analysis_item_layout, mDatas);
    }

    @Override
    protected void convert(ViewHolder holder, AnalysisEntity entity, int position) {
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_value = holder.getView(R.id.tv_value);
        // A null entity leaves both recycled views showing whatever text they held from an earlier
        // row.
        if (entity !=null){
            tv_name.setText(entity.name);

            //b) 改变某一个Span的字体样式
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // valueLength stays 0 when value is empty, so the two spans below cover an empty range
            // and nothing is styled.
            int valueLength = 0;
            if (!TextUtils.isEmpty(entity.value)){
                builder.append(entity.value);
                valueLength = entity.value.length();
            }
            if (!TextUtils.isEmpty(entity.unit)){
                // The space is added only together with a unit, so a value without a unit has no
                // trailing blank; for example, "8532" plus "steps" gives "8532 steps", with
                // styling on characters 0 to 4.
                builder.append(" ");
                builder.append(entity.unit);
                int unitLength = entity.unit.length();
            }
            //RelativeSizeSpan:改变相对于默认大小的字体大小
            RelativeSizeSpan sizeSpan=new RelativeSizeSpan(1.5f);
            //StyleSpan:改变字体样式。
            StyleSpan styleSpan=new StyleSpan(Typeface.BOLD);
            //为数字部分设置字体大小
            builder.setSpan(sizeSpan,0,valueLength,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // Both spans run over [0, valueLength), so the separator and the unit keep the default
            // size and weight.
            builder.setSpan(styleSpan,0, valueLength,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tv_value.setText(builder);
        }
    }

    public void setDatas(List<AnalysisEntity> mDatas) {
        // Only the list reference is replaced; the list does not redraw until notifyDataSetChanged
        // is called on this adapter.
        this.mDatas = mDatas;
    }

}
