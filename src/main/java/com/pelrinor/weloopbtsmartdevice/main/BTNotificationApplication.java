package com.pelrinor.weloopbtsmartdevice.main;

import android.app.Application;

/**
 * The application: holds the instance the screens reach it by.
 */
public class BTNotificationApplication extends Application {

    private static BTNotificationApplication sInstance;

    public boolean mIsCustomApp = false;

    public static BTNotificationApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * Starts what runs only after the user has agreed to the privacy policy.
     */
    public void initEnv() {
        MainService.start(this);
    }
}
