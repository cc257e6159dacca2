package com.obvelio.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * The app's notification listener (which forwards the phone's notifications to the watch).
 */
public class NotificationListenerUtils {

    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }
}
