package com.obvelio.fundo.WatchFace;

import android.util.Base64;

/**
 * What watch faces the watch takes, as it told: its screen, and the dial features it knows.
 */
public class WatchFaceCompatInfo {
    /** null when the watch did not tell */
    public Boolean isCircleScreen;
    public boolean supportCustomFace;
    public int screenW;
    public int screenH;
    /** the most background pictures one dial may carry */
    public int maxBackgroundNumber;
    /** the watch's dial features, one bit each */
    public byte[] features;

    /**
     * The features as the dial market takes them: Base64.
     */
    public String featureString() {
        return Base64.encodeToString(features == null ? new byte[0] : features, Base64.NO_WRAP);
    }

    @Override
    public String toString() {
        return "WatchFaceCompatInfo{circle=" + isCircleScreen + ", custom=" + supportCustomFace + ", "
                + screenW + "x" + screenH + ", maxBackgrounds=" + maxBackgroundNumber + ", features=" + featureString() + "}";
    }
}
