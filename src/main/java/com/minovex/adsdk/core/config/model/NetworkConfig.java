package com.minovex.adsdk.core.config.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of the config's networkConfig: a network and its app id (for MAX, the SDK key).
 * Read from the config JSON, whose keys are the field names.
 */
public class NetworkConfig {

    private String requestNetwork;
    private String appId;

    public String getRequestNetwork() {
        return requestNetwork;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * A fresh map each call, so callers may add their own init params to it.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("requestNetwork", requestNetwork);
        map.put("appId", appId);
        return map;
    }
}
