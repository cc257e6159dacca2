/*
 * Gives the path of the external cache folder, or of the internal cache folder when
 * getExternalCacheDir returns null.
 */
package com.valbelia.utils;

import android.content.Context;

import java.io.File;

public class PictureFileUtils {

    /**
     * The folder where edited pictures are kept.
     */
    public static String getDiskCacheDir(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return dir.getPath();
    }
}
