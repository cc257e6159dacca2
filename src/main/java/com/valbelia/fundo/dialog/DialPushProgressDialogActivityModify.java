package com.valbelia.fundo.dialog;

import android.os.Bundle;
import android.view.View;

import com.obvelio.fundo.activity.BaseActivity;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.view.DialProgressView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows a dial push's progress over the screen that started it, until the push ends. Cancel asks
 * the screen that started it to stop the push.
 */
public class DialPushProgressDialogActivityModify extends BaseActivity {

    private DialProgressView mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dial_push_progress);
        mProgressView = findViewById(R.id.dial_progress_view);
        // The push may have ended before this screen came up.
        if (EventBus.getDefault().getStickyEvent(MessageEvent.DialPushEvent.OnPushStart.class) == null) {
            finish();
        }
        findViewById(R.id.btn_cancel_push).setOnClickListener(v -> EventBus.getDefault().post(new MessageEvent.DialPushEvent.OnCancelPush()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushProgress(MessageEvent.DialPushEvent.OnPushProgress event) {
        mProgressView.setProgress(event.percent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEnd(MessageEvent.DialPushEvent.OnPushEnd event) {
        finish();
    }
}
