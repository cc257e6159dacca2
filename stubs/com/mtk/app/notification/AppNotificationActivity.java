// Stand-in for the MediaTek SDK's notification settings screen (com.mtk.app.notification, not
// served here): no file shows what it holds, so it is the plain screen with its title.
package com.mtk.app.notification;

import android.os.Bundle;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;

public class AppNotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContentView(R.string.device_item_message_notify);
    }
}
