package com.obvelio.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;

/**
 * The remote camera: the watch asks the phone to take pictures.
 */
public class ImageCameraUtils {

    /**
     * The camera, and before Android 10 the storage the pictures are written to.
     */
    public static String[] requiredPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.CAMERA};
        }
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Whether the watch's camera requests are taken: switched on ("USER"/"TB_CAMERA_NOTIFY") and
     * the permissions granted.
     */
    public static boolean isNotifyUsable(Context context) {
        if (!SharedPreUtil.getParam(context, "USER", "TB_CAMERA_NOTIFY", true)) {
            return false;
        }
        for (String permission : requiredPermissions(context)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
