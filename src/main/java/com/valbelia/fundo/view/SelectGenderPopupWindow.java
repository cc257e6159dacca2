/*
 * Shows a two-value number picker in a focusable, full-width popup, with a formatter that labels
 * the values man and woman. OK stores the picked index as text and then messages the handler;
 * cancel just closes the popup.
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

import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.fundo.btnotification.R;

/**
 * Picks the gender: "USER"/"SEX" is "0" for man, "1" for woman; sends 1000 to the handler.
 */
public class SelectGenderPopupWindow extends PopupWindow {
    public static final int MSG_GENDER = 1000;

    private final Context mContext;
    private final NumberPicker npValue;

    public SelectGenderPopupWindow(Context context, Handler handler) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_select_value, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_popup_title)).setText(R.string.my_gender);
        npValue = view.findViewById(R.id.np_value);
        npValue.setMinValue(0);
        npValue.setMaxValue(1);
        // The formatter changes only the shown text; the picker's value stays 0 or 1.
        npValue.setFormatter(value -> context.getString(value == 0 ? R.string.my_man : R.string.my_woman));
        view.findViewById(R.id.tv_popup_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_popup_ok).setOnClickListener(v -> {
            // Saving before the message lets the receiver read the new value.
            SharedPreUtil.savePre(mContext, "USER", "SEX", String.valueOf(npValue.getValue()));
            handler.sendEmptyMessage(MSG_GENDER);
            dismiss();
        });
        resetView();
    }

    /**
     * Shows the stored gender again.
     */
    public void resetView() {
        // Passes "0" to readPre as the default. Any returned text other than "0" selects 1.
        npValue.setValue("0".equals(SharedPreUtil.readPre(mContext, "USER", "SEX", "0")) ? 0 : 1);
    }
}
