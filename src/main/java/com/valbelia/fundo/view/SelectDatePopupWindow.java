/*
 * Shows a date picker in a focusable, full-width popup. The constructor bounds the picker and
 * loads the stored birthday. OK writes the picked date to preferences and only then messages the
 * handler, so the receiver reads the new value; cancel just closes the popup.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.fundo.btnotification.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the birthday into "USER"/"BIRTH" (yyyy-MM-dd), at the latest today; sends 1001 to the
 * handler.
 */
public class SelectDatePopupWindow extends PopupWindow {
    public static final int MSG_BIRTH = 1001;

    private final Context mContext;
    private final DatePicker dpBirth;
    /**
     * An English locale keeps the stored text in the same digits and form whatever the device
     * language.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public SelectDatePopupWindow(Context context, Handler handler) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_select_date, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_popup_title)).setText(R.string.my_birth);
        dpBirth = view.findViewById(R.id.dp_birth);
        view.findViewById(R.id.tv_popup_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_popup_ok).setOnClickListener(v -> {
            Calendar birth = Calendar.getInstance();
            // DatePicker months start at 0, like Calendar's, so they pass through unchanged. The
            // format drops the time of day left over from getInstance.
            birth.set(dpBirth.getYear(), dpBirth.getMonth(), dpBirth.getDayOfMonth());
            SharedPreUtil.savePre(mContext, "USER", "BIRTH", mFormat.format(birth.getTime()));
            handler.sendEmptyMessage(MSG_BIRTH);
            dismiss();
        });
        // The bounds are set before the stored date is shown.
        resetSetting();
        resetView();
    }

    /**
     * Bounds the picker to 1900-01-01 .. today.
     */
    public void resetSetting() {
        Calendar min = Calendar.getInstance();
        // The minimum keeps the current time of day, since only the date fields are set.
        min.set(1900, Calendar.JANUARY, 1);
        dpBirth.setMinDate(min.getTimeInMillis());
        dpBirth.setMaxDate(System.currentTimeMillis());
    }

    /**
     * Shows the stored birthday again (2000-01-01 when none is stored).
     */
    public void resetView() {
        Calendar birth = Calendar.getInstance();
        birth.set(2000, Calendar.JANUARY, 1);
        try {
            birth.setTime(mFormat.parse(SharedPreUtil.readPre(mContext, "USER", "BIRTH")));
        } catch (ParseException e) {
            // keeps 2000-01-01
        }
        dpBirth.updateDate(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
    }
}
