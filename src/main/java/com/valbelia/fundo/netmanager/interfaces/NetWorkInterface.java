package com.valbelia.fundo.netmanager.interfaces;

/**
 * What a request tells, on the main thread: onPrepare first, then onSuccess or onError, then
 * onComplete (after a success) and onFinally (always).
 */
public interface NetWorkInterface<T> {
    void onPrepare();

    void onSuccess(T t);

    void onError(Throwable e);

    void onCancel(Exception e);

    void onComplete();

    void onFinally();
}
