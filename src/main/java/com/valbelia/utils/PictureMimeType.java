package com.valbelia.utils;

public class PictureMimeType {

    /**
     * The picture's extension with its dot, e.g. ".png"; ".png" when it has none.
     */
    public static String getLastImgType(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return ".png";
        }
        return path.substring(dot).toLowerCase();
    }
}
