/*
 * Checks connectivity through the active network info; isConnect is another name for
 * isNetConnected.
 */
package com.pelrinor.weloopbtsmartdevice.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnect(Context context) {
        return isNetConnected(context);
    }
}
