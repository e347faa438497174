/*
 * Stand-in for the AB center's user tag data (outside code that can't be had here): the tags of
 * one user, taken at one moment, that AB results are computed from and that requests carry.
 */
package com.drarania.abcenter.bridge;

import android.content.Context;

import com.drarania.abcenter.util.AbCenterUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class AbUserTagData {

    private final String userId;
    private final String country;
    private final String mediaSource;
    private final String deviceCategory;
    private final double deviceRam;
    private final long firstInstallTime;
    private final String firstAppVersion;
    private final Map<String, String> flowDomainTag;

    AbUserTagData(String userId, String country, String mediaSource, String deviceCategory, double deviceRam,
                  long firstInstallTime, String firstAppVersion, Map<String, String> flowDomainTag) {
        this.userId = userId;
        this.country = country;
        this.mediaSource = mediaSource;
        this.deviceCategory = deviceCategory;
        this.deviceRam = deviceRam;
        this.firstInstallTime = firstInstallTime;
        this.firstAppVersion = firstAppVersion;
        this.flowDomainTag = flowDomainTag;
    }

    /**
     * The bucketing key: the same user always falls in the same buckets.
     */
    public String getUserId() {
        return userId;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public String getDeviceCategory() {
        return deviceCategory;
    }

    public double getDeviceRam() {
        return deviceRam;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public String getFirstAppVersion() {
        return firstAppVersion;
    }

    /**
     * A tag by the name AB conditions use (country, media_source, device_category,
     * first_app_version), or null for another name.
     */
    public String getTag(String name) {
        switch (name) {
            case "country":
                return country;
            case "media_source":
                return mediaSource;
            case "device_category":
                return deviceCategory;
            case "first_app_version":
                return firstAppVersion;
            default:
                return null;
        }
    }

    /**
     * All tags, the current app version and the flow domain tag set last, as a JSON object text.
     */
    public String toJson(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", userId);
            json.put("country", country);
            json.put("media_source", mediaSource);
            json.put("device_category", deviceCategory);
            json.put("device_ram", deviceRam);
            json.put("first_install_time", firstInstallTime);
            json.put("first_app_version", firstAppVersion);
            json.put("app_version", AbCenterUtil.getVersionName(context));
            if (flowDomainTag != null) {
                json.put("flow_domain", new JSONObject(flowDomainTag));
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
