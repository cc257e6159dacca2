/*
 * Lets the user pick a step goal from 1,000 to 100,000 in steps of 1,000 and saves it as an int in
 * its own preferences file. The picker holds thousands, and its formatter multiplies them back for
 * display. resetView, called at the end of the constructor, maps the stored count onto that range.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbelia.fundo.btnotification.R;

/**
 * Picks the daily step goal in thousands into "goalstepfiles"/"setgoalstepcount"; sends 1004 to
 * the handler.
 */
public class SelectStepGoalPopupWindow extends PopupWindow {
    public static final int MSG_STEP_GOAL = 1004;

    private final SharedPreferences mGoal;
    private final NumberPicker npValue;

    public SelectStepGoalPopupWindow(Context context, Handler handler) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_select_value, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mGoal = context.getSharedPreferences("goalstepfiles", 0);
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_popup_title)).setText(R.string.my_step_goal);
        npValue = view.findViewById(R.id.np_value);
        npValue.setMinValue(1);
        npValue.setMaxValue(100);
        npValue.setFormatter(value -> String.valueOf(value * 1000));
        view.findViewById(R.id.tv_popup_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_popup_ok).setOnClickListener(v -> {
            // commit writes synchronously, so the value is stored before the handler hears of it.
            mGoal.edit().putInt("setgoalstepcount", npValue.getValue() * 1000).commit();
            handler.sendEmptyMessage(MSG_STEP_GOAL);
            dismiss();
        });
        resetView();
    }

    /**
     * Shows the stored goal again.
     */
    public void resetView() {
        int goal;
        try {
            // A value saved under this key with another type throws ClassCastException, and the
            // goal falls back to 5000.
            goal = mGoal.getInt("setgoalstepcount", 5000);
        } catch (ClassCastException e) {
            goal = 5000;
        }
        // Rounds to the nearest thousand and clamps to the picker's range: 7400 → 7, 0 → 1, 250000
        // → 100.
        npValue.setValue(Math.max(1, Math.min(100, Math.round(goal / 1000f))));
    }
}
