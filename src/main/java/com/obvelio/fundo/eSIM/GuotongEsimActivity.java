/*
 * Shows the watch's eSIM profiles and turns taps on switch and delete into requests to the watch.
 * It never edits the list on a tap: the list is refilled and redrawn only when an ESIM.Ready event
 * brings the watch's profiles.
 */
package com.obvelio.fundo.eSIM;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelio.fundo.activity.BaseActivity;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.roam2free.lpa.model.ProfileInfo;
import com.valbelia.fundo.btnotification.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * eSIM: the profiles on the watch's eSIM; one can be switched on or deleted, and the watch answers
 * with its profiles after the change.
 */
public class GuotongEsimActivity extends BaseActivity implements ProfileListAdapter.ProfileListener {

    /**
     * Handed to the adapter at creation and then only refilled in place, never replaced.
     */
    private final List<ProfileInfo> mProfiles = new ArrayList<>();
    private ProfileListAdapter mAdapter;
    private TextView tvEmpty;

    @Override
    protected boolean useEventBus() {
        // Returning false stops BaseActivity.onCreate from registering before the views and
        // adapter exist. Registration waits until the end of onCreate, because onESIMReady can run
        // during register and it uses mAdapter and tvEmpty.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guotong_esim);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.device_item_esim);
        findViewById(R.id.ll_left).setOnClickListener(v -> finish());
        tvEmpty = findViewById(R.id.tv_empty);
        RecyclerView rvProfiles = findViewById(R.id.rv_profiles);
        rvProfiles.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ProfileListAdapter(mProfiles, this);
        rvProfiles.setAdapter(mAdapter);
        // The profiles read on connecting come as a sticky event, on registering.
        registerEventBus();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onESIMReady(MessageEvent.ESIM.Ready event) {
        mProfiles.clear();
        mProfiles.addAll(event.profiles);
        mAdapter.notifyDataSetChanged();
        tvEmpty.setVisibility(mProfiles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClickDeleteButton(int position) {
        // The profile is read at the tap, so the dialog's name and the ICCID sent on OK stay those
        // of the tapped row, even if a Ready event refills the list while the dialog is open.
        ProfileInfo info = mProfiles.get(position);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.esim_delete_profile, info.getProfileName()))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> EsimUtils.send(this, EsimUtils.delete(info.getIccid())))
                .show();
    }

    @Override
    public void onClickSwitchProfile(int position) {
        EsimUtils.send(this, EsimUtils.enable(mProfiles.get(position).getIccid()));
    }
}
