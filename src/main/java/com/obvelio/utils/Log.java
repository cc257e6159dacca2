/*
 * Sends every log call to logcat and, through one lazily made instance, appends it to a per-day
 * text file under the app's files dir. Writes and zips run under the Log class lock. The first
 * write of a process, and the first after the day changes, compresses older .log files into .zip
 * files and deletes the ones it zipped. getCurrentDefaultLogFile copies today's file into a new
 * zip on a worker thread.
 */
package com.obvelio.utils;

import android.content.Context;

import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's log. Besides logcat, every line goes to the day's file "yyyy-MM-dd.log" in the save
 * dir; a finished day is zipped there as "yyyy-MM-dd.zip".
 */
public class Log {

    private static Log sInstance;

    private final File mSaveDir;
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * Day of the last write; it is null until the first write, so the first append of a process
     * also checks for older files.
     */
    private String mDay;

    private Log(Context context) {
        mSaveDir = new File(context.getFilesDir(), "log");
        mSaveDir.mkdirs();
    }

    public static synchronized Log getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Log(context.getApplicationContext());
        }
        return sInstance;
    }

    public File getDefaultLogFileSaveDir() {
        return mSaveDir;
    }

    /**
     * Zips today's log into the save dir on a worker thread and hands the zip to onFile, or the
     * failure to onError.
     */
    public void getCurrentDefaultLogFile(Consumer<File> onFile, Consumer<Throwable> onError) {
        new Thread(() -> {
            File zip;
            try {
                // Taking the same lock as toFile stops an append from writing into today's file
                // while it is being read into the zip.
                synchronized (Log.class) {
                    File current = new File(mSaveDir, mDayFormat.format(new Date()) + ".log");
                    zip = zip(current, new File(mSaveDir, "current_" + System.currentTimeMillis() + ".zip"));
                }
            } catch (Throwable e) {
                // Exceptions thrown by the callbacks are caught, so a failing consumer does not
                // end the thread with an uncaught exception.
                try {
                    onError.accept(e);
                } catch (Exception ignored) {
                }
                return;
            }
            try {
                onFile.accept(zip);
            } catch (Exception e) {
                android.util.Log.w("Log", "getCurrentDefaultLogFile", e);
            }
        }).start();
    }

    private static File zip(File file, File zip) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             FileInputStream in = new FileInputStream(file)) {
            out.putNextEntry(new ZipEntry(file.getName()));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.closeEntry();
        }
        return zip;
    }

    /**
     * Appends one line to today's file; the files of earlier days are zipped first.
     */
    private void append(String level, String tag, String msg, Throwable tr) {
        Date now = new Date();
        String today = mDayFormat.format(now);
        // The directory is listed only when mDay differs from today, which is the first write or
        // the first after midnight. Otherwise files stays null and no zipping runs.
        File[] files = today.equals(mDay) ? null : mSaveDir.listFiles();
        mDay = today;
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".log") && !f.getName().equals(today + ".log")) {
                    try {
                        // The zip keeps the day's name. The .log is deleted only if zipping did
                        // not throw, and a day that failed is tried again at the next change of
                        // day.
                        zip(f, new File(mSaveDir, f.getName().replace(".log", ".zip")));
                        f.delete();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // The file is opened in append mode and closed after each line, so each line is flushed to
        // disk before the lock is released.
        try (Writer w = new FileWriter(new File(mSaveDir, today + ".log"), true)) {
            w.write(mTimeFormat.format(now) + " " + level + "/" + tag + ": " + msg + "\n");
            if (tr != null) {
                tr.printStackTrace(new PrintWriter(w));
            }
        } catch (IOException ignored) {
        }
    }

    private static void toFile(String level, String tag, String msg, Throwable tr) {
        BTNotificationApplication app = BTNotificationApplication.getInstance();
        // Before the Application exists and with no instance yet, lines go only to logcat. Once an
        // instance exists it is used even when app is null, because getInstance then ignores its
        // argument.
        if (sInstance == null && app == null) {
            return;
        }
        synchronized (Log.class) {
            getInstance(app).append(level, tag, msg, tr);
        }
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
        toFile("V", tag, msg, null);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
        toFile("D", tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(tag, msg, tr);
        toFile("D", tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
        toFile("I", tag, msg, null);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
        toFile("W", tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
        toFile("W", tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
        toFile("E", tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
        toFile("E", tag, msg, tr);
    }
}
