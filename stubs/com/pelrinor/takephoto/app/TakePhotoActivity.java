// Stand-in for TakePhoto's TakePhotoActivity (not served here): the app's screen base with a
// TakePhoto behind the permission check, fed the activity results, calling back into itself.
package com.pelrinor.takephoto.app;

import android.content.Intent;

import com.obvelio.fundo.activity.BaseActivity;
import com.pelrinor.takephoto.model.InvokeParam;
import com.pelrinor.takephoto.model.TContextWrap;
import com.pelrinor.takephoto.model.TResult;
import com.pelrinor.takephoto.permission.InvokeListener;
import com.pelrinor.takephoto.permission.PermissionManager;
import com.pelrinor.takephoto.permission.TakePhotoInvocationHandler;

public class TakePhotoActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {
    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The InvokeParam is dropped and this class has no onRequestPermissionsResult, while
     * TakePhoto's own activity keeps the param on WAIT and reruns the call once the permission is
     * granted.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        return PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }
}
