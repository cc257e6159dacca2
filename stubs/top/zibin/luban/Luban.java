// Stand-in for Luban (not served here): compresses pictures off the main thread, each to a JPEG
// whose longer side is at most 1280 px, in the cache folder; pictures no larger than ignoreBy KB
// are handed back as they are. Results come on the main thread, one per picture.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final int MAX_SIDE = 1280;

    private final Context context;
    private final List<String> paths = new ArrayList<>();
    private int ignoreKb = 100;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(List<String> list) {
        paths.addAll(list);
        return this;
    }

    public Luban ignoreBy(int kb) {
        ignoreKb = kb;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        Handler main = new Handler(Looper.getMainLooper());
        File dir = new File(context.getCacheDir(), "luban_disk_cache");
        dir.mkdirs();
        for (String path : paths) {
            main.post(listener::onStart);
            new Thread(() -> {
                try {
                    File out = compress(new File(path), dir);
                    main.post(() -> listener.onSuccess(out));
                } catch (IOException e) {
                    main.post(() -> listener.onError(e));
                }
            }).start();
        }
    }

    /**
     * Unlike Luban, this stub does not turn JPEGs upright by their EXIF orientation. It also just
     * doubles the sample size until the longer side is at most 1280 px, instead of using Luban's
     * own size rule.
     */
    private File compress(File in, File dir) throws IOException {
        if (in.length() <= ignoreKb * 1024L) {
            return in;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(in.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(in.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + in);
        }
        File out = new File(dir, System.nanoTime() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
        }
        return out;
    }
}
