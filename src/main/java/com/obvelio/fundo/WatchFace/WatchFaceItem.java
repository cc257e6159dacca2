package com.obvelio.fundo.WatchFace;

/**
 * A dial as the watch face calls take it.
 */
public class WatchFaceItem {
    public int width;
    public int height;
    /** whether the dial takes background pictures */
    public boolean supportSwitchBg;
}
