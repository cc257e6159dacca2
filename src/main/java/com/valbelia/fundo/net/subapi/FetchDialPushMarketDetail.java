package com.valbelia.fundo.net.subapi;

import com.valbelia.fundo.netmanager.NetManager;

/**
 * The dials of one topic (id, typeOfId), or those like one dial (typeOfId "2").
 */
public class FetchDialPushMarketDetail extends NetManager.Request {
    public FetchDialPushMarketDetail() {
        super("dial/detail");
    }
}
