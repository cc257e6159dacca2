/*
 * Opens the do-not-disturb screen, handing its title string to the base activity's
 * setTitleContentView and adding nothing of its own.
 */
package com.pelrinor.weloopbtsmartdevice.activity;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * 勿扰模式: the watch's do-not-disturb time.
 */
public class NoFazeModeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.device_item_not_disturb);
    }
}
