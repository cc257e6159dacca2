package com.obvelio.base.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a click coming within 500 ms of the last one it took.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long mLastClickTime;

    public abstract void onDebouncedClick(View view);

    @Override
    public final void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        if (mLastClickTime > 0 && now - mLastClickTime < MIN_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onDebouncedClick(view);
    }
}
