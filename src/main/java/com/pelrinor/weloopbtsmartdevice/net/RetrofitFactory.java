package com.pelrinor.weloopbtsmartdevice.net;

import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;

/**
 * The app's server API. Its base URL is the setting "server"/"BASE_URL".
 */
public class RetrofitFactory {

    public static final String DEFAULT_URL = "http://127.0.0.1:8080/";

    public static String getUrl() {
        return SharedPreUtil.readPre(BTNotificationApplication.getInstance(), "server", "BASE_URL", DEFAULT_URL);
    }
}
