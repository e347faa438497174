package com.minovex.adsdk.core.config.model;

/**
 * A network attached to an ad unit, with its own app and unit ids. Read from the config JSON,
 * whose keys are the field names.
 */
public class AttachNetwork {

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
