/*
 * Shows the time of an Ecg record that arrives as a sticky event. Registration is done by hand
 * after the layout is set, so the record is delivered once the views exist. The full time is
 * formatted when present; otherwise the record's date is shown.
 */
package com.valbelia.fundo.btnotification.newui2.ecg;

import android.os.Bundle;
import android.widget.TextView;

import com.obvelio.fundo.activity.BaseActivity;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Ecg;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.valbelia.fundo.btnotification.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ECG 详情: the record posted sticky by the history screen.
 */
public class HeartCheckDetailActivityUI2 extends BaseActivity {

    /**
     * Opts out of the base class's event bus handling, so registration happens only where onCreate
     * calls it.
     */
    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui2_activity_heart_check_detail);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.ecg_detail);
        findViewById(R.id.ll_left).setOnClickListener(v -> finish());
        // The record comes as a sticky event, on registering.
        registerEventBus();
    }

    /**
     * As a sticky subscriber, it gets the last posted Ecg as soon as it registers, on the main
     * thread, after setContentView.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEcg(Ecg ecg) {
        ((TextView) findViewById(R.id.tv_ecg_time)).setText(ecg.getTime() == null ? ecg.getDate()
                : Utils.setSimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ecg.getTime()));
    }
}
