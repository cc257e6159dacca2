/*
 * Dialog that shows a spinner layout with one text line; the text can be set before or after the
 * view exists.
 */
package com.pelrinor.weloopbtsmartdevice.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.valbelia.fundo.btnotification.R;

/**
 * A spinner with one line of text under it.
 */
public class LoadingDialog extends Dialog {
    private String mText;
    private TextView tvText;

    public LoadingDialog(Context context, int themeResId, String text) {
        super(context, themeResId);
        mText = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        tvText = findViewById(R.id.tv_loading_text);
        tvText.setText(mText);
    }

    public void setText(String text) {
        mText = text;
        // Before onCreate the view is still null, so the text is only stored, and onCreate applies
        // it when the dialog is first shown.
        if (tvText != null) {
            tvText.setText(text);
        }
    }
}
