/*
 * Opens a screen titled with the user privacy protocol string through the base activity's
 * setTitleContentView, adding no behaviour of its own.
 */
package com.pelrinor.weloopbtsmartdevice.activity;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

public class UserPrivacyProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.user_privacy_protocol);
    }
}
