package com.minovex.adsdk.core.config.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * The algorithm server's config: a plan per placement and the networks. Read from the data JSON,
 * whose keys are the field names.
 */
public class AlgorithmAdConfig {

    private List<AlgorithmPlacement> placements;
    private List<NetworkConfig> networkConfig;

    /**
     * Null for null or empty text; malformed JSON throws JsonSyntaxException.
     */
    public static AlgorithmAdConfig getFromJson(String json) {
        return new Gson().fromJson(json, AlgorithmAdConfig.class);
    }

    public List<AlgorithmPlacement> getPlacements() {
        return placements;
    }

    public List<NetworkConfig> getNetworkConfig() {
        return networkConfig;
    }
}
