// Stand-in for TakePhoto's InvokeParam (not served here): one TakePhoto call waiting on its
// permission check.
package com.pelrinor.takephoto.model;

import java.lang.reflect.Method;

public class InvokeParam {
    private final Method method;

    public InvokeParam(Method method) {
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }
}
