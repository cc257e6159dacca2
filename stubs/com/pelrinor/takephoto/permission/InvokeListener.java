// Stand-in for TakePhoto's InvokeListener (not served here): asked before each TakePhoto call
// whether its permissions are there.
package com.pelrinor.takephoto.permission;

import com.pelrinor.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
