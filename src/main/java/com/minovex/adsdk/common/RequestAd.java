package com.minovex.adsdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * One load request: the unit, the id this load is reported under, the ad type and the extras the
 * network adapter reads.
 */
public class RequestAd {

    private final String unitId;
    private final String adRequestId;
    private final AdType adType;
    private final Map<String, Object> extras = new HashMap<>();

    public RequestAd(String unitId, String adRequestId, AdType adType) {
        this.unitId = unitId;
        this.adRequestId = adRequestId;
        this.adType = adType;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getAdRequestId() {
        return adRequestId;
    }

    public AdType getAdType() {
        return adType;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }
}
