/*
 * Holds one greenDAO session over the app database and hands out the per-table DAOs from it.
 * getInstance keys the singleton on the application context. On the first call, or on a call under
 * a different application object, it closes the earlier database and opens the file through
 * DaoMaster's DevOpenHelper. All the DAO getters read the same session, so they share one
 * connection.
 */
package com.pelrinor.weloopbtsmartdevice.util;

import android.content.Context;

import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.BloodpressureDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.DaoMaster;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.DaoSession;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.HearDataDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.HrvDataDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.OxygenDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.RunDataDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.SleepDataDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.StressDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.TemperatureDao;

/**
 * The app's database: one greenDAO session over "btnotification.db", whose tables DaoMaster creates.
 */
public class DBHelper {
    private static final String DB_NAME = "btnotification.db";

    private static DBHelper sInstance;

    /**
     * Kept only so getInstance can tell whether it is being called under a different application
     * object.
     */
    private final Context mContext;
    private final DaoSession mDaoSession;

    private DBHelper(Context context) {
        mContext = context;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        // getWritableDb opens or creates the file synchronously, so the first getInstance call
        // does disk work on the calling thread.
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static synchronized DBHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // One helper per application object, so a new process (or a new test) opens its own.
        if (sInstance == null || sInstance.mContext != app) {
            if (sInstance != null) {
                // Closing the old database leaves the previous session and any DAOs fetched from
                // it unusable, so callers must not cache DAOs across a context change.
                sInstance.mDaoSession.getDatabase().close();
            }
            sInstance = new DBHelper(app);
        }
        return sInstance;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public RunDataDao getRunDao() {
        return mDaoSession.getRunDataDao();
    }

    public SleepDataDao getSleepDao() {
        return mDaoSession.getSleepDataDao();
    }

    public HearDataDao getHearDao() {
        return mDaoSession.getHearDataDao();
    }

    public HrvDataDao getHrvDataDao() {
        return mDaoSession.getHrvDataDao();
    }

    public OxygenDao getOxygenDao() {
        return mDaoSession.getOxygenDao();
    }

    public BloodpressureDao getBloodpressureDao() {
        return mDaoSession.getBloodpressureDao();
    }

    public StressDao getStressDao() {
        return mDaoSession.getStressDao();
    }

    public TemperatureDao getTemperatureDao() {
        return mDaoSession.getTemperatureDao();
    }
}
