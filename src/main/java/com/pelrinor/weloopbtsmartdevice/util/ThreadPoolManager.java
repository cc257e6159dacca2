/*
 * Lazily creates one instance under the class lock. Its executor has four fixed threads, so tasks
 * beyond four wait in the executor's queue and run as threads free up.
 */
package com.pelrinor.weloopbtsmartdevice.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work such as database queries.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager sInstance;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);

    private ThreadPoolManager() {
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolManager();
        }
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
