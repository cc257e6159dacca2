// Stand-in for TakePhoto's PermissionManager (not served here): the camera permission a capture
// needs, asked for when missing. The system picker needs none.
package com.pelrinor.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.pelrinor.takephoto.model.TContextWrap;

import java.lang.reflect.Method;

public class PermissionManager {
    static final int REQUEST_CODE = 0x5104;

    public enum TPermissionType {
        GRANTED, WAIT, NOT_NEED
    }

    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        if (!method.getName().startsWith("onPickFromCapture")) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return TPermissionType.GRANTED;
        }
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
        return TPermissionType.WAIT;
    }
}
