package com.obvelio.fundo.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's screens: the status bar, EventBus registration and a few helpers.
 */
public class BaseActivity extends AppCompatActivity {

    private static int sResumedCount = 0;

    protected Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (isSetStatusBar()) {
            ImmersionBar.with(this).statusBarColorInt(getStatusBarColor()).fitsSystemWindows(false).init();
        }
        if (useEventBus()) {
            registerEventBus();
        }
    }

    /**
     * Whether the screen draws under an immersive status bar.
     */
    protected boolean isSetStatusBar() {
        return true;
    }

    /**
     * The colour under the status bar; screens with their own title colour give it.
     */
    public int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    /**
     * Whether onCreate registers the screen on EventBus.
     */
    protected boolean useEventBus() {
        return true;
    }

    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (Exception ignored) {
                // a screen without @Subscribe methods stays unregistered
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sResumedCount++;
    }

    @Override
    protected void onPause() {
        super.onPause();
        sResumedCount--;
    }

    @Override
    protected void onDestroy() {
        mMainHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public static boolean isAppResumed() {
        return sResumedCount > 0;
    }

    public void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        mMainHandler.postDelayed(runnable, delayMillis);
    }

    public void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void toast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the plain layout of a screen that holds only its title bar, with back on the left.
     */
    protected void setTitleContentView(int titleRes) {
        setContentView(com.valbelia.fundo.btnotification.R.layout.activity_title_only);
        ((TextView) findViewById(com.valbelia.fundo.btnotification.R.id.tv_title)).setText(titleRes);
        findViewById(com.valbelia.fundo.btnotification.R.id.ll_left).setOnClickListener(v -> finish());
    }

    public void setGradientBg(View view, int[] colors) {
        view.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
    }
}
