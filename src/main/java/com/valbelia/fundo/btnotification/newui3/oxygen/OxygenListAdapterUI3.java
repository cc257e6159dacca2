/*
 * Binds each Oxygen reading to a list row that shows its time and value. The first row is the
 * newest, because the activity's day query sorts by hour descending; it is drawn larger and in the
 * main text color, and the other rows are smaller and in the secondary color. Both colors are read
 * from the theme once, in the constructor. setDatas swaps the backing list, and the caller must
 * then notify the adapter.
 */
package com.valbelia.fundo.btnotification.newui3.oxygen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Oxygen;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OxygenListAdapterUI3 extends CommonAdapter<Oxygen> {
    /**
     * Index 0 holds the main text color and index 1 the secondary color, each falling back to
     * white.
     */
    private int[] mTextColors;//颜色

    public OxygenListAdapterUI3(Context context, List<Oxygen> datas) {
        super(context, R.layout.ui3_item_oxygen_layout, datas);
        TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.global_text_color, R.attr.style_sub_text_color});//调用attr里面的属性
        if (typedArray != null) {
            mTextColors = new int[]{typedArray.getColor(0, Color.parseColor("#ffffff")),
                    typedArray.getColor(1, Color.parseColor("#ffffff"))};
            typedArray.recycle();
        }
    }

    @Override
    protected void convert(ViewHolder holder, Oxygen o, int position) {
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvOxygenNum = holder.getView(R.id.tv_oxygen_num);
        LinearLayout llItem = holder.getView(R.id.ll_item);
        if (o != null) {
            if (position == 0) {//第一个
                tvTime.setTextColor(mTextColors[0]);
                tvOxygenNum.setTextColor(mTextColors[0]);
                tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvOxygenNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                llItem.setMinimumHeight(UIUtil.dip2px(mContext, 50));
            } else {
                tvTime.setTextColor(mTextColors[1]);
                tvOxygenNum.setTextColor(mTextColors[1]);
                tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tvOxygenNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                llItem.setMinimumHeight(UIUtil.dip2px(mContext, 40));
            }
            // Date and hour are joined with a space and parsed as yyyy-MM-dd HH:mm:ss. For
            // example, "2019-11-05 08:30:00" is shown as "11-05 08:30" in Chinese and "05-11
            // 08:30" otherwise.
            tvTime.setText(formatDate_MMdd_HHmm(o.getDate() + " " + o.getHour()));
            // An empty or non-numeric value shows 0, and parsed values are clamped to 0 to 100, so
            // "105" shows 100 and "-3" shows 0.
            int number = 0;
            try {
                if (!TextUtils.isEmpty(o.getOxygen())) {
                    number = Integer.parseInt(o.getOxygen());
                }
            } catch (Exception e) {
            }
            if (number > 100) {
                number = 100;
            } else if (number < 0) {
                number = 0;
            }
            tvOxygenNum.setText(String.valueOf(number));
        }

    }


    /**
     * Replaces only the list reference and does not refresh the view; the activity calls
     * notifyDataSetChanged right after.
     */
    public void setDatas(List<Oxygen> datas) {
        mDatas = datas;
    }


    /**
     * Returns an empty string for empty input or for any text that does not parse as yyyy-MM-dd
     * HH:mm:ss.
     */
    public String formatDate_MMdd_HHmm(String time) {
        try {
            if (!TextUtils.isEmpty(time)) {
                SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date systemDate = sdf01.parse(time);
                if (Utils.getLanguage().contains("zh")) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH);
                    return simpleDateFormat.format(systemDate);
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM HH:mm", Locale.ENGLISH);
                    return simpleDateFormat.format(systemDate);
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }
}
