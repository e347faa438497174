package com.minovex.adsdk.core.config.model;

import com.drarania.abcenter.model.v6.AbConfigV6;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The ad config: the bundled default asset, the saved local file or the update server's data.
 * Read from the config JSON, whose keys are the field names.
 */
public class AdConfig {

    private int versionCode;
    private AbConfigV6 abTestParams;
    /**
     * Placement name to the id of its default plan.
     */
    private Map<String, String> placementDefaultConf;
    private List<Plan> planList;
    @SerializedName("networkConfig")
    private List<NetworkConfig> networkConfigList;
    private Map<String, String> networkMapping;

    /**
     * Null for null or empty text; malformed JSON throws JsonSyntaxException.
     */
    public static AdConfig getFromJson(String json) {
        return new Gson().fromJson(json, AdConfig.class);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public AbConfigV6 getAbTestParams() {
        return abTestParams;
    }

    public Map<String, String> getPlacementDefaultConf() {
        return placementDefaultConf;
    }

    public List<Plan> getPlanList() {
        return planList;
    }

    public List<NetworkConfig> getNetworkConfigList() {
        return networkConfigList;
    }

    public Map<String, String> getNetworkMapping() {
        return networkMapping;
    }
}
