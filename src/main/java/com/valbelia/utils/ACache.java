/*
 * Stores strings in files under the app cache directory, one file per key, with the expiry time in
 * milliseconds on the first line and the value after it. get returns one shared instance, created
 * on the first call. put writes the file, and getAsString reads it back and deletes it once it has
 * expired.
 */
package com.valbelia.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Strings kept as files in the app's cache folder, each with the time it expires.
 */
public class ACache {
    private static ACache sInstance;
    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
        mCacheDir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        if (sInstance == null) {
            sInstance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return sInstance;
    }

    private File fileOf(String key) {
        // Files are named by the key's hashCode, so the key must not be null.
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    /**
     * Keeps the value with no end.
     */
    public void put(String key, String value) {
        // Integer.MAX_VALUE seconds is about 68 years.
        put(key, value, Integer.MAX_VALUE);
    }

    /**
     * @param saveTime how long the value stays valid, in seconds
     */
    public void put(String key, String value, int saveTime) {
        // 1000L makes the product a long, because an int product would overflow for anything
        // beyond about 24 days.
        long expiry = System.currentTimeMillis() + saveTime * 1000L;
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            // A failed write is dropped silently, and getAsString then finds either no file or
            // unreadable content.
            out.write((expiry + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    /**
     * @return the value, or null when it was never put or has expired
     */
    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // read may return fewer bytes than asked for, so this loops until the file's length is
            // reached or the stream ends.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String content = new String(bytes, 0, read, StandardCharsets.UTF_8);
            int lineEnd = content.indexOf('\n');
            // Content with no newline, or with a non-numeric first line, throws here, and the
            // catch below turns that into null.
            long expiry = Long.parseLong(content.substring(0, lineEnd));
            if (System.currentTimeMillis() > expiry) {
                // Expired entries are removed only when they are read.
                file.delete();
                return null;
            }
            return content.substring(lineEnd + 1);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
