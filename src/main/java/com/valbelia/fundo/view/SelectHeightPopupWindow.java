/*
 * Shows one NumberPicker whose unit follows the "USER"/"METRIC" preference, and on OK writes the
 * chosen height in both centimetres and feet before messaging the caller's handler. The
 * constructor wires the two buttons and then calls resetView. resetView first makes sure a numeric
 * centimetre value is stored, then reads the unit into isMetric and sets the picker's formatter,
 * range and value. The OK listener reads isMetric back, so the picker's range and the conversion
 * it uses stay in agreement. In feet mode the picker holds tenths of a foot.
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
 * Picks the height in the unit of "USER"/"METRIC": centimetres into "HEIGHT", or feet (one
 * decimal) into "HEIGHT_IMPERIAL"; the other unit is kept in step. Sends 1002 to the handler.
 */
public class SelectHeightPopupWindow extends PopupWindow {
    public static final int MSG_HEIGHT = 1002;
    private static final float CM_PER_FOOT = 30.48f;

    private final Context mContext;
    private final NumberPicker npValue;
    private boolean isMetric;

    public SelectHeightPopupWindow(Context context, Handler handler) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_select_value, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_popup_title)).setText(R.string.my_height);
        npValue = view.findViewById(R.id.np_value);
        view.findViewById(R.id.tv_popup_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_popup_ok).setOnClickListener(v -> {
            int value = npValue.getValue();
            // Metric stores the picked value as is; in feet mode the tenths are converted, e.g. 58
            // → 5.8 ft × 30.48 = 176.78 → 177 cm.
            int cm = isMetric ? value : Math.round(value / 10f * CM_PER_FOOT);
            // The reverse conversion, e.g. 170 cm → 170 / 30.48 × 10 = 55.77 → 56 → 5.6 ft, so
            // both keys describe the same height.
            float feet = isMetric ? Math.round(value / CM_PER_FOOT * 10) / 10f : value / 10f;
            SharedPreUtil.savePre(mContext, "USER", "HEIGHT", String.valueOf(cm));
            SharedPreUtil.setParam(mContext, "USER", "HEIGHT_IMPERIAL", feet);
            handler.sendEmptyMessage(MSG_HEIGHT);
            dismiss();
        });
        resetView();
    }

    /**
     * Sets the unit's range and shows the stored height again.
     */
    public void resetView() {
        // Runs first so the parseInt in the metric branch finds a number even when nothing has
        // been saved yet.
        checkAndSetDefaultHeight();
        // Any stored value other than "NO", including none, means metric.
        isMetric = !"NO".equals(SharedPreUtil.readPre(mContext, "USER", "METRIC"));
        if (isMetric) {
            npValue.setFormatter(value -> value + " cm");
            npValue.setMinValue(100);
            npValue.setMaxValue(250);
            npValue.setValue(Integer.parseInt(SharedPreUtil.readPre(mContext, "USER", "HEIGHT")));
        } else {
            npValue.setFormatter(value -> String.format(Locale.ENGLISH, "%.1f ft", value / 10f));
            // The range is 30 to 82 tenths, i.e. 3.0 to 8.2 ft; the default of 5.2 ft becomes 52.
            npValue.setMinValue(30);
            npValue.setMaxValue(82);
            float feet = SharedPreUtil.getParam(mContext, "USER", "HEIGHT_IMPERIAL", 5.2f);
            npValue.setValue(Math.round(feet * 10));
        }
    }

    /**
     * Stores the default height, 160 cm, when none is set.
     */
    public static void checkAndSetDefaultHeight() {
        Context context = BTNotificationApplication.getInstance();
        try {
            // Only checks that the value parses; Integer.parseInt throws NumberFormatException for
            // a null or non-numeric string, and the catch then stores 160.
            Integer.parseInt(SharedPreUtil.readPre(context, "USER", "HEIGHT"));
        } catch (NumberFormatException e) {
            SharedPreUtil.savePre(context, "USER", "HEIGHT", "160");
        }
    }
}
