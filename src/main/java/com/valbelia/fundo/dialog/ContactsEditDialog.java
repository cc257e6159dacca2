/*
 * Lets the user change one saved contact's name and number. onCreateView reads the contact from
 * the arguments, fills both fields and wires up cancel and confirm. Confirm checks and cleans the
 * input, builds the result, closes the dialog and then hands the result to the listener. Set the
 * listener before a button is pressed, or the choice is dropped.
 */
package com.valbelia.fundo.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelrinor.weloopbtsmartdevice.data.greendao.ContactsData;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.utils.ToastUtils;

/**
 * Edits a common contact (arguments: "KEY_DATA", the ContactsData). Confirm needs a name and a
 * number. With the number unchanged the contact itself is edited (isEdit); with a new number the
 * listener gets a new contact to put in the old one's place.
 */
public class ContactsEditDialog extends DialogFragment {

    private EditText etName;
    private EditText etPhone;
    private DialogCustomClickListener customClickListener;

    public void setCustomClickListener(DialogCustomClickListener customClickListener) {
        this.customClickListener = customClickListener;
    }

    /**
     * Null until onCreateView has run, since the field is bound there.
     */
    public EditText getEtName() {
        return etName;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_contacts_edit, container, false);
        ContactsData origin = (ContactsData) getArguments().getSerializable("KEY_DATA");
        etName = view.findViewById(R.id.et_name);
        etPhone = view.findViewById(R.id.et_phone);
        etName.setText(origin.getName());
        etPhone.setText(origin.getPhone());
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            if (customClickListener != null) {
                customClickListener.onCancel(v);
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            // Spaces and hyphens are removed anywhere in the number, so "12 34-56" becomes
            // "123456"; the name is only trimmed at its ends.
            String phone = etPhone.getText().toString().trim().replaceAll(" +", "").replaceAll("-+", "");
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showShort(getContext(), R.string.contacts_name_empty);
                return;
            }
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShort(getContext(), R.string.contacts_phone_empty);
                return;
            }
            // Compares the cleaned number with the stored number as stored. A stored "12 34" left
            // untouched becomes "1234" here, so it counts as a new number.
            boolean isEdit = phone.equals(origin.getPhone());
            ContactsData data = isEdit ? origin : new ContactsData();
            // The new contact gets the mac value of the contact it replaces; for an edit this line
            // writes the same value back.
            data.setMac(origin.getMac());
            data.setName(name);
            data.setPhone(phone);
            // Closes before calling the listener, in the same order as the cancel path.
            dismiss();
            if (customClickListener != null) {
                customClickListener.onConfirm(v, data, isEdit);
            }
        });
        return view;
    }

    public interface DialogCustomClickListener {
        void onConfirm(View view, ContactsData data, boolean isEdit);

        void onCancel(View view);
    }
}
