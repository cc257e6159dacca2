/*
 * Offers three ways to pick a dial's picture and reports the chosen one. onCreateView sends all
 * three buttons to onClick, and onStart sizes the window as a full-width strip at the bottom of
 * the screen.
 */
package com.valbelia.fundo.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.valbelia.fundo.btnotification.R;

/**
 * Asks where a dial's background picture comes from: the camera or the album. Any choice closes
 * it and then tells the listener.
 */
public class DialPushEditPhotoDialog extends DialogFragment implements View.OnClickListener {

    public interface DialogCustomClickListener {
        void onTakePhoto(View v);

        void onAlbum(View v);

        void onCancel(View v);
    }

    private DialogCustomClickListener mListener;

    public static DialPushEditPhotoDialog newInstance() {
        return new DialPushEditPhotoDialog();
    }

    public void setCustomClickListener(DialogCustomClickListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_dial_push_edit_photo, container, false);
        view.findViewById(R.id.tv_take_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_album).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's window exists by then; it replaces the layout's own
        // size with full width and content height.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Closes first, so the dialog goes away even when no listener is set.
        dismiss();
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.tv_take_photo) {
            mListener.onTakePhoto(v);
        } else if (v.getId() == R.id.tv_album) {
            mListener.onAlbum(v);
        } else {
            mListener.onCancel(v);
        }
    }
}
