package com.valbelia.fundo.btnotification.newui2.dialpush;

import com.pelrinor.weloopbtsmartdevice.net.RetrofitFactory;

/**
 * Where the dial market server keeps a dial's files.
 */
public class DialPanelPushUtils {

    /**
     * Whether the url is on the app's server.
     */
    public static boolean isCorrectBaseUrl(String url) {
        return url != null && url.startsWith(RetrofitFactory.getUrl());
    }

    /**
     * @param type "dial", "preview" or "transPreview"
     */
    public static String getDownloadPath(String dialPanelId, String type) {
        return RetrofitFactory.getUrl() + "dial/" + dialPanelId + "/" + type;
    }
}
