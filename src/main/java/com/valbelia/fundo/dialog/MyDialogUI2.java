/*
 * Two-button message dialog that closes on either button and then reports which one was pressed.
 * onCreate binds the views, sends both buttons to onClick and places the window according to
 * isShowBottom. The setters and getters work on those bound views, so callers can restyle the
 * buttons or the divider through the getters once the dialog exists.
 */
package com.valbelia.fundo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valbelia.fundo.btnotification.R;

/**
 * Message dialog with a left (cancel) and a right (confirm) button; either button closes it and
 * then tells the listener. It sits at the bottom of the screen unless setShowBottom(false).
 * Titles and messages are set after show().
 */
public class MyDialogUI2 extends Dialog implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvLeft;
    private TextView tvRight;
    private View ivVerDivider;
    /**
     * Read only in onCreate, so setShowBottom takes effect only when called before the dialog is
     * first shown.
     */
    private boolean isShowBottom = true;
    private MyDialogInterface mMyDialogInterface;

    public MyDialogUI2(Context context) {
        super(context, R.style.DialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_ui2);
        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_message);
        tvLeft = findViewById(R.id.tv_left);
        tvRight = findViewById(R.id.tv_right);
        ivVerDivider = findViewById(R.id.iv_ver_divider);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(isShowBottom ? Gravity.BOTTOM : Gravity.CENTER);
            // Full screen width and content height, whichever gravity was chosen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setShowBottom(boolean showBottom) {
        isShowBottom = showBottom;
    }

    @Override
    public void setTitle(int titleId) {
        // Looks up the string and passes it to the CharSequence overload, so both forms also make
        // the title view visible.
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        // The title view is shown whenever a title is set; nothing in this class hides it again.
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        tvMessage.setText(messageId);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public TextView getTvMessage() {
        return tvMessage;
    }

    public View getIvVerDivider() {
        return ivVerDivider;
    }

    public TextView getTvLeft() {
        return tvLeft;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public void setMyDialogInterface(MyDialogInterface myDialogInterface) {
        mMyDialogInterface = myDialogInterface;
    }

    @Override
    public void onClick(View v) {
        // Closes before dispatching, so a null listener still closes the dialog.
        dismiss();
        if (mMyDialogInterface == null) {
            return;
        }
        // Compares by identity with the bound buttons; a click from any other view only closes the
        // dialog.
        if (v == tvLeft) {
            mMyDialogInterface.leftClick(v);
        } else if (v == tvRight) {
            mMyDialogInterface.rightClick(v);
        }
    }

    public interface MyDialogInterface {
        void leftClick(View v);

        void rightClick(View v);
    }
}
