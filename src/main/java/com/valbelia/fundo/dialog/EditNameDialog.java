/*
 * Shows an editable name with two buttons whose clicks go to the listener without closing
 * anything. Views are bound in onCreate, so getEtName returns null before the dialog has been
 * created, and the setters need the views to exist.
 */
package com.valbelia.fundo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valbelia.fundo.btnotification.R;

/**
 * Dialog with a title, a name field and a left (cancel) and right (confirm) button. The buttons
 * only tell the listener; the caller decides when to dismiss. Title and name are set after show().
 */
public class EditNameDialog extends Dialog {
    private TextView tvTitle;
    private EditText etName;
    private MyDialogInterface mMyDialogInterface;

    public EditNameDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_name);
        tvTitle = findViewById(R.id.tv_edit_name_title);
        etName = findViewById(R.id.et_name);
        // With no listener set, both buttons do nothing and the dialog stays open.
        findViewById(R.id.tv_edit_name_left).setOnClickListener(v -> {
            if (mMyDialogInterface != null) {
                mMyDialogInterface.leftClick(v);
            }
        });
        findViewById(R.id.tv_edit_name_right).setOnClickListener(v -> {
            if (mMyDialogInterface != null) {
                mMyDialogInterface.rightClick(v);
            }
        });
    }

    /**
     * This String overload fills the custom title view, not the window's own title.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setName(String name) {
        etName.setText(name);
        // Moves the cursor to the end of the new text, e.g. after "Watch" it sits at position 5,
        // so typing adds to the name.
        etName.setSelection(etName.getText().length());
    }

    public EditText getEtName() {
        return etName;
    }

    public void setMyDialogInterface(MyDialogInterface myDialogInterface) {
        mMyDialogInterface = myDialogInterface;
    }

    public interface MyDialogInterface {
        void leftClick(View view);

        void rightClick(View view);
    }
}
