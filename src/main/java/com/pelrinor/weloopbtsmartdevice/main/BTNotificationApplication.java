package com.pelrinor.weloopbtsmartdevice.main;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.DaoSession;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;

/**
 * The application: holds the instance the screens reach it by.
 */
public class BTNotificationApplication extends Application {

    private static BTNotificationApplication sInstance;

    public boolean mIsCustomApp = false;

    public static BTNotificationApplication getInstance() {
        return sInstance;
    }

    public static DaoSession getDaoSession(Context context) {
        return DBHelper.getInstance(context).getDaoSession();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        FileDownloader.setup(this);
    }

    /**
     * Starts what runs only after the user has agreed to the privacy policy.
     */
    public void initEnv() {
        MainService.start(this);
    }
}
