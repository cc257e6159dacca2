/*
 * Wraps a Handler bound to the main looper, so the owner can run a Runnable on the main thread now
 * or after a delay in milliseconds, or remove it before it runs.
 */
package com.obvelio.base;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread Handler for its owner's delayed work.
 */
public class HandlerMain<T> extends Handler {

    public HandlerMain(T owner) {
        super(Looper.getMainLooper());
    }

    public void execute(Runnable runnable) {
        post(runnable);
    }

    public void executeDelayed(Runnable runnable, int delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public void cancel(Runnable runnable) {
        removeCallbacks(runnable);
    }
}
