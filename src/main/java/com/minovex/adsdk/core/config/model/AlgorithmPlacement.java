package com.minovex.adsdk.core.config.model;

/**
 * One placement of the algorithm config: the plan the server chose and its id.
 */
public class AlgorithmPlacement {

    private String planId;
    private Plan plan;

    public String getPlanId() {
        return planId;
    }

    public Plan getPlan() {
        return plan;
    }
}
