// Stand-in for TakePhoto's PermissionManager (not served here): the camera permission a capture
// needs, asked for when missing, and the waiting call run again once the user grants it. The
// system picker needs none.
package com.pelrinor.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.pelrinor.takephoto.app.TakePhoto;
import com.pelrinor.takephoto.model.InvokeParam;
import com.pelrinor.takephoto.model.TContextWrap;

import java.lang.reflect.Method;

public class PermissionManager {
    static final int REQUEST_CODE = 0x5104;

    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED
    }

    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        if (!method.getName().startsWith("onPickFromCapture")) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        // Only the camera permission is checked; TakePhoto also checks the external-storage write
        // permission, for gallery picks as well.
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return TPermissionType.GRANTED;
        }
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.NOT_NEED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam, TakePhoto.TakeResultListener listener) {
        // A denial ends in takeCancel here; TakePhoto reports it through takeFail with a message
        // and a toast.
        if (type == TPermissionType.DENIED) {
            listener.takeCancel();
        } else if (type == TPermissionType.GRANTED && invokeParam != null) {
            try {
                invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
            } catch (Exception e) {
                listener.takeFail(null, e.toString());
            }
        }
    }
}
