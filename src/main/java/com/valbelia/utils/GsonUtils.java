/*
 * One default Gson instance shared by every caller; Gson instances are thread-safe.
 */
package com.valbelia.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }
}
