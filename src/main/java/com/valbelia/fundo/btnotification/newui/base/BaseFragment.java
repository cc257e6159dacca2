/*
 * Splits fragment setup into a hook: the final onCreateView keeps the inflater and container, runs
 * the subclass's onCreateView(Bundle), which inflates via setContentView, optionally registers on
 * the default EventBus and returns that page. onLoadPage can run several times: from onCreateView
 * when the fragment is already visible, and from setUserVisibleHint whenever a page exists;
 * onDestroyView unregisters and drops the page.
 */
package com.valbelia.fundo.btnotification.newui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of the app's fragments. Subclasses build their page in onCreateView(Bundle) with
 * setContentView and findViewById. onLoadPage runs once the page exists and is visible to the
 * user, and again each time it becomes visible.
 */
public class BaseFragment extends Fragment {
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View mContentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        onCreateView(savedInstanceState);
        if (isRegisterEventBus()) {
            registerEventBus();
        }
        if (getUserVisibleHint()) {
            onLoadPage();
        }
        return mContentView;
    }

    /**
     * 子类在这里设置布局
     */
    protected void onCreateView(@Nullable Bundle savedInstanceState) {

    }

    public void setContentView(int layoutResID) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        mContentView = mInflater.inflate(layoutResID, mContainer, false);
    }

    public View getContentView() {
        return mContentView;
    }

    public <T extends View> T findViewById(int id) {
        // Before setContentView or after onDestroyView this yields null rather than throwing.
        if (mContentView == null) {
            return null;
        }
        return mContentView.findViewById(id);
    }

    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * 页面显示时调用
     */
    public void onLoadPage() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The page check skips hints that arrive before onCreateView, which then calls onLoadPage
        // itself if the hint is already set.
        if (isVisibleToUser && mContentView != null) {
            onLoadPage();
        }
    }

    public boolean isRegisterEventBus() {
        return false;
    }

    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException ignored) {
                // a fragment without @Subscribe methods stays unregistered
            }
        }
    }

    public void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, so each rebuilt view
        // registers once.
        unRegisterEventBus();
        // The next onCreateView builds the page again.
        mContentView = null;
        super.onDestroyView();
    }
}
