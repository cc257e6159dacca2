/*
 * Opens the alarm screen, handing its title string to the base activity's setTitleContentView and
 * adding nothing of its own.
 */
package com.pelrinor.weloopbtsmartdevice.activity;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * 闹钟: the watch's alarms.
 */
public class AlarmClockActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.device_item_alarm_clock);
    }
}
