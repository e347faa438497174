package com.minovex.adsdk.core.config.model;

import java.util.List;

/**
 * One plan of the config's planList: a placement and its ad units. Read from the config JSON,
 * whose keys are the field names.
 */
public class Plan {

    private String planId;
    private String placementName;
    private String placementType;
    private List<OptionAdUnit> optionAdUnits;
    /**
     * Whether the placement's request, fill and bid events are sent; absent means sent.
     */
    private boolean reportEnabled = true;

    public String getPlanId() {
        return planId;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getPlacementType() {
        return placementType;
    }

    public List<OptionAdUnit> getOptionAdUnits() {
        return optionAdUnits;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }
}
