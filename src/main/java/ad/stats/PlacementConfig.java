package ad.stats;

import com.minovex.adsdk.common.AdType;

/**
 * A placement as the stats see it: its name, type, the AB ids of its strategy and whether its
 * events are sent.
 */
public class PlacementConfig {

    protected String placementId;
    protected AdType type;
    protected String strategyId;
    protected String domainId;
    protected String planId;
    protected boolean reportEnabled;

    public String getPlacementId() {
        return placementId;
    }

    public AdType getType() {
        return type;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getPlanId() {
        return planId;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }
}
