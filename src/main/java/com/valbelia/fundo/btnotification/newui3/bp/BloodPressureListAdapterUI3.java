/*
 * Renders blood-pressure records as list rows showing a time and a high/low value, with the first
 * row larger and in the primary text color. The adapter base calls convert for each position to
 * fill a row. The activity replaces the whole list through setDatas and must then notify the
 * adapter.
 */
package com.valbelia.fundo.btnotification.newui3.bp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Bloodpressure;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BloodPressureListAdapterUI3 extends CommonAdapter<Bloodpressure> {
    /**
     * Index 0 is the primary text color used for row 0, and index 1 is the secondary color for all
     * other rows; both default to white.
     */
    private int[] mTextColors;

    public BloodPressureListAdapterUI3(Context context, List<Bloodpressure> mDatas) {
        super(context, R.layout.ui3_item_blood_pressure_layout, mDatas);
        TypedArray ta = mContext.obtainStyledAttributes(new int[]{
                R.attr.global_text_color,
                R.attr.style_sub_text_color
        });
        if (ta != null) {
            mTextColors = new int[]{
                    ta.getColor(0, Color.parseColor("#ffffff")),
                    ta.getColor(1, Color.parseColor("#ffffff"))
            };
            ta.recycle();
        }
    }

    @Override
    protected void convert(ViewHolder holder, Bloodpressure item, int position) {
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvBpNum = holder.getView(R.id.tv_bp_num);
        LinearLayout llItem = holder.getView(R.id.ll_item);

        if (item != null) {
            // Row 0 is emphasized with 14sp/20sp text and a 50dp minimum height; other rows use
            // 12sp/16sp text and 40dp.
            if (0 == position) {
                tvTime.setTextColor(mTextColors[0]);
                tvBpNum.setTextColor(mTextColors[0]);
                tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvBpNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                llItem.setMinimumHeight(UIUtil.dip2px(mContext, 50));
            } else {
                tvTime.setTextColor(mTextColors[1]);
                tvBpNum.setTextColor(mTextColors[1]);
                tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tvBpNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                llItem.setMinimumHeight(UIUtil.dip2px(mContext, 40));
            }

            // Date and hour are joined before formatting: month 03, day 07 and hour 08:30:00 give
            // 03-07 08:30 in Chinese and 07-03 08:30 otherwise.
            tvTime.setText(formatDate_MMdd_HHmm(item.getDate() + " " + item.getHour()));

            // Blank or non-numeric values show as 0, e.g. 120 and 80 show as 120/80. Both parses
            // share one try, so a bad high value also leaves the low value at 0.
            int highBlood = 0;
            int minBlood = 0;

            try {
                if (!TextUtils.isEmpty(item.getHeightBlood())) {
                    highBlood = Integer.parseInt(item.getHeightBlood());
                }
                if (!TextUtils.isEmpty(item.getMinBlood())) {
                    minBlood = Integer.parseInt(item.getMinBlood());
                }
            } catch (Exception ignored) {
            }
            tvBpNum.setText(String.valueOf(highBlood) + "/" + String.valueOf(minBlood));
        }
    }

    /**
     * Replaces the backing list reference without notifying; the caller then calls
     * notifyDataSetChanged.
     */
    public void setDatas(List<Bloodpressure> datas) {
        mDatas = datas;
    }


    /**
     * Returns an empty string for empty or unparsable input, so the time cell is left blank
     * instead of the row failing.
     */
    public String formatDate_MMdd_HHmm(String date) {
        String dateformat1 = "";
        try {
            if (!TextUtils.isEmpty(date)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date date1 = simpleDateFormat.parse(date);
                if (Utils.getLanguage().contains("zh")) {
                    simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH);
                    dateformat1 = simpleDateFormat.format(date1);
                } else {
                    simpleDateFormat = new SimpleDateFormat("dd-MM HH:mm", Locale.ENGLISH);
                    dateformat1 = simpleDateFormat.format(date1);
                }
            }
        } catch (Exception e) {
        }
        return dateformat1;
    }
}
