/*
 * Shows one NumberPicker whose unit follows the "USER"/"METRIC" preference, and on OK writes the
 * chosen weight in both kilograms and pounds before messaging the caller's handler. The
 * constructor wires the two buttons and then calls resetView. resetView first makes sure a numeric
 * kilogram value is stored, then reads the unit into isMetric and sets the picker's formatter,
 * range and value. The OK listener reads isMetric back, so the picker's range and the conversion
 * it uses stay in agreement. In pound mode the picker holds tenths of a pound.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.fundo.btnotification.R;

import java.util.Locale;

/**
 * Picks the weight in the unit of "USER"/"METRIC": kilograms into "WEIGHT", or pounds (one
 * decimal) into "WEIGHT_IMPERIAL"; the other unit is kept in step. Sends 1003 to the handler.
 */
public class SelectWeightPopupWindow extends PopupWindow {
    public static final int MSG_WEIGHT = 1003;
    private static final float LB_PER_KG = 2.2046f;

    private final Context mContext;
    private final NumberPicker npValue;
    private boolean isMetric;

    public SelectWeightPopupWindow(Context context, Handler handler) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_select_value, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_popup_title)).setText(R.string.my_weight);
        npValue = view.findViewById(R.id.np_value);
        view.findViewById(R.id.tv_popup_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_popup_ok).setOnClickListener(v -> {
            int value = npValue.getValue();
            // Metric stores the picked value as is; pound mode converts the tenths, e.g. 1500 →
            // 150.0 lb / 2.2046 = 68.04 → 68 kg.
            int kg = isMetric ? value : Math.round(value / 10f / LB_PER_KG);
            // The reverse conversion, e.g. 60 kg → 60 × 2.2046 × 10 = 1322.76 → 1323 → 132.3 lb,
            // so both keys describe the same weight.
            float pounds = isMetric ? Math.round(value * LB_PER_KG * 10) / 10f : value / 10f;
            SharedPreUtil.savePre(mContext, "USER", "WEIGHT", String.valueOf(kg));
            SharedPreUtil.setParam(mContext, "USER", "WEIGHT_IMPERIAL", pounds);
            handler.sendEmptyMessage(MSG_WEIGHT);
            dismiss();
        });
        resetView();
    }

    /**
     * Sets the unit's range and shows the stored weight again.
     */
    public void resetView() {
        // Runs first so the parseInt in the metric branch finds a number even when nothing has
        // been saved yet.
        checkAndSetDefaultWeight();
        // Any stored value other than "NO", including none, means metric.
        isMetric = !"NO".equals(SharedPreUtil.readPre(mContext, "USER", "METRIC"));
        if (isMetric) {
            npValue.setFormatter(value -> value + " kg");
            npValue.setMinValue(20);
            npValue.setMaxValue(200);
            npValue.setValue(Integer.parseInt(SharedPreUtil.readPre(mContext, "USER", "WEIGHT")));
        } else {
            npValue.setFormatter(value -> String.format(Locale.ENGLISH, "%.1f lb", value / 10f));
            // The range is 440 to 4400 tenths, i.e. 44.0 to 440.0 lb; the default of 132.3 lb
            // becomes 1323.
            npValue.setMinValue(440);
            npValue.setMaxValue(4400);
            float pounds = SharedPreUtil.getParam(mContext, "USER", "WEIGHT_IMPERIAL", 132.3f);
            npValue.setValue(Math.round(pounds * 10));
        }
    }

    /**
     * Stores the default weight, 60 kg, when none is set.
     */
    public static void checkAndSetDefaultWeight() {
        Context context = BTNotificationApplication.getInstance();
        try {
            // Only checks that the value parses; Integer.parseInt throws NumberFormatException for
            // a null or non-numeric string, and the catch then stores 60.
            Integer.parseInt(SharedPreUtil.readPre(context, "USER", "WEIGHT"));
        } catch (NumberFormatException e) {
            SharedPreUtil.savePre(context, "USER", "WEIGHT", "60");
        }
    }
}
