package com.pelrinor.weloopbtsmartdevice.login;

import com.obvelio.utils.Log;

/**
 * The login screens' log; it goes to the app's log.
 */
public class Logg {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
