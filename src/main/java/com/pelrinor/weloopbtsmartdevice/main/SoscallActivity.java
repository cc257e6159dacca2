package com.pelrinor.weloopbtsmartdevice.main;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

/**
 * SOS: the number the watch calls in an emergency.
 */
public class SoscallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.device_item_sos_call);
    }
}
