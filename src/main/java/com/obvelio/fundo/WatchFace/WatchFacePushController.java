package com.obvelio.fundo.WatchFace;

/**
 * A watch face push under way.
 */
public interface WatchFacePushController {
    /**
     * Stops the push; the watch drops what it got.
     */
    void cancel();
}
