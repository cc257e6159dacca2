/*
 * Returns a random id of 32 hex characters, made on the first call and stored in the "uni_id"
 * preferences, so later calls return the same value.
 */
package com.obvelio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This installation's id: made once, then kept in the preferences.
 */
public class UniId {

    public static String get(Context context) {
        SharedPreferences sp = context.getSharedPreferences("uni_id", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("id", id).commit();
        }
        return id;
    }
}
