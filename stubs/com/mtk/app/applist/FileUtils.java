// Stand-in for the MediaTek SDK's FileUtils (not served here): the app's picture folder on the
// external storage, and saving a picture there as NAME.JPEG.
package com.mtk.app.applist;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/AliensX/photo/";

    public static void saveBitmap(Bitmap bitmap, String picName) {
        if (bitmap == null) {
            return;
        }
        new File(SDPATH).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SDPATH, picName + ".JPEG"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isFileExist(String fileName) {
        return new File(SDPATH + fileName).exists();
    }

    public static File createSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        dir.mkdirs();
        return dir;
    }
}
