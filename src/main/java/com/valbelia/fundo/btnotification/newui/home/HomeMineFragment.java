/*
 * Builds the mine tab's page through BaseFragment's hook and sends taps on its two entries through
 * openEntry to the profile or permission screen.
 */
package com.valbelia.fundo.btnotification.newui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.base.BaseFragment;
import com.valbelia.fundo.btnotification.newui2.home.UserInfoActivityUI2;
import com.valbelia.fundo.btnotification.newui2.permission.PermissionSettingsActivity;

/**
 * The "mine" tab: entries to the user's profile and to the phone permissions the watch needs.
 */
public class HomeMineFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // Must precede findViewById, which returns null until the page view exists.
        setContentView(R.layout.ui2_fragment_home_mine);
        findViewById(R.id.mine_user_info).setOnClickListener(this);
        findViewById(R.id.mine_permission).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        openEntry(v);
    }

    /**
     * Chooses by view id; a view with any other id starts nothing.
     */
    public void openEntry(View v) {
        if (v.getId() == R.id.mine_user_info) {
            // getContext() is the hosting activity while the fragment is attached.
            startActivity(new Intent(getContext(), UserInfoActivityUI2.class));
        } else if (v.getId() == R.id.mine_permission) {
            startActivity(new Intent(getContext(), PermissionSettingsActivity.class));
        }
    }
}
