package com.pelrinor.weloopbtsmartdevice.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background service: it keeps the watch link.
 */
public class MainService extends Service {

    private static MainService sInstance;

    public static void start(Context context) {
        context.startService(new Intent(context, MainService.class));
    }

    public static MainService getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    @Override
    public void onDestroy() {
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
