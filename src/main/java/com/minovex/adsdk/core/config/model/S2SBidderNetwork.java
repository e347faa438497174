package com.minovex.adsdk.core.config.model;

/**
 * A server-to-server bidder of an ad unit. Read from the config JSON, whose keys are the field
 * names.
 */
public class S2SBidderNetwork {

    private String networkName;
    private String appId;
    private String adUnitId;

    public String getNetworkName() {
        return networkName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
