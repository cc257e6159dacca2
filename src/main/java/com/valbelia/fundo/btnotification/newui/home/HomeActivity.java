/*
 * Hosts three tab fragments in one frame and switches by hiding and showing instead of replacing,
 * so each tab keeps its state. onCreate wires the tab clicks, recovers fragments the
 * FragmentManager restored under tags tab0 to tab2, and selects tab 0; selectTab then creates
 * missing fragments on first use. A main-thread EventBus subscriber opens LinkDeviceActivity.
 */
package com.valbelia.fundo.btnotification.newui.home;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvelio.fundo.activity.BaseActivity;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui2.device.DeviceFragmentUI2;
import com.valbelia.fundo.btnotification.newui2.device.LinkDeviceActivity;
import com.valbelia.fundo.btnotification.newui2.home.HomeFragmentUI2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: the home, device and "mine" tabs over one content frame.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /** The system page where the app's notification listener is allowed. */
    public static final Intent NOTIFICATION_LISTENER_INTENT = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);

    /**
     * Slot i holds the fragment tagged "tab" + i, or null until that tab is first selected.
     */
    private final Fragment[] mFragments = new Fragment[3];
    private TextView[] mTabs;
    /**
     * -1 matches no tab, so the first selectTab(0) is never skipped.
     */
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mTabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_device), findViewById(R.id.tab_mine)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        for (int i = 0; i < mFragments.length; i++) {
            // Reclaims fragments restored after recreation; otherwise selectTab would add a second
            // copy over them.
            mFragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        selectTab(0);
    }

    /**
     * The tabs' Bind with no watch bound: the link screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartLinkDeviceActivity(MessageEvent.StartLinkDeviceActivity event) {
        startActivity(new Intent(this, LinkDeviceActivity.class));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                selectTab(i);
            }
        }
    }

    /**
     * Index 2 and anything beyond it give the mine tab; callers here pass only 0 to 2.
     */
    private Fragment newTabFragment(int index) {
        switch (index) {
            case 0:
                return HomeFragmentUI2.newInstance();
            case 1:
                return DeviceFragmentUI2.newInstance();
            default:
                return new HomeMineFragment();
        }
    }

    private void selectTab(int index) {
        if (index == mCurrentTab) {
            return;
        }
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Hiding every other created fragment, restored ones included, leaves only the chosen one
        // showing.
        for (int i = 0; i < mFragments.length; i++) {
            if (i != index && mFragments[i] != null) {
                ft.hide(mFragments[i]);
            }
        }
        if (mFragments[index] == null) {
            mFragments[index] = newTabFragment(index);
            ft.add(R.id.fl_content, mFragments[index], "tab" + index);
        } else {
            ft.show(mFragments[index]);
        }
        // commitNow applies the change before returning, so the tab highlights and mCurrentTab
        // match what is on screen.
        ft.commitNow();
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == index);
        }
        mCurrentTab = index;
    }
}
