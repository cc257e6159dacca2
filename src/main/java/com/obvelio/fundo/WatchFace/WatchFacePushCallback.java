package com.obvelio.fundo.WatchFace;

/**
 * How a watch face push goes: checked, made ready, sent (percent), then cancelled, done or failed.
 */
public interface WatchFacePushCallback {
    void onValidating(WatchFacePushController controller);

    void onPreparing(WatchFacePushController controller);

    void onProgress(WatchFacePushController controller, int percent);

    void onCancelled(WatchFacePushController controller);

    void onSuccess(WatchFacePushController controller);

    void onError(WatchFacePushController controller, Throwable t);
}
