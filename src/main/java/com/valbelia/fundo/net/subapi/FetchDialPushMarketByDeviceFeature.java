package com.valbelia.fundo.net.subapi;

import com.valbelia.fundo.netmanager.NetManager;

/**
 * The dial market for the watch's dial features: topics and sections of dials.
 */
public class FetchDialPushMarketByDeviceFeature extends NetManager.Request {
    public FetchDialPushMarketByDeviceFeature() {
        super("dial/market");
    }
}
