package com.valbelia.bluetooth;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread Handler for its owner's delayed work.
 */
public class HandlerMain<T> extends Handler {

    public HandlerMain(T owner) {
        super(Looper.getMainLooper());
    }
}
