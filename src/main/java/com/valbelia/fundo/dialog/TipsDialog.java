/*
 * Shows one explanatory text taken from a string resource and closes when OK is pressed.
 */
package com.valbelia.fundo.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.valbelia.fundo.btnotification.R;

/**
 * Shows the explanation whose string id is in the argument "KEY_TIPS", with an OK button.
 */
public class TipsDialog extends DialogFragment {
    /**
     * The argument under this key must be an int string resource id, not the text itself.
     */
    private static final String KEY_TIPS = "KEY_TIPS";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before the dialog is built; it removes the
        // window title and uses the app's dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tips, container, false);
        TextView tvTips = view.findViewById(R.id.tv_tips);
        // With no arguments, the text view keeps whatever its layout gives it.
        if (getArguments() != null) {
            tvTips.setText(getArguments().getInt(KEY_TIPS));
        }
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> dismiss());
        return view;
    }
}
