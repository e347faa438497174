package ad.stats;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.Plan;

import java.util.List;

/**
 * A placement built from one strategy result, with its ad units in config order.
 */
public class AdConfig2 extends PlacementConfig {

    private List<AdUnit> adUnits;

    public AdConfig2(AdConfigResult.StrategyResult strategyResult, List<AdUnit> adUnits) {
        update(strategyResult, adUnits);
    }

    /**
     * Takes the new strategy's plan, ids and units; the same object stays in the repository.
     */
    public void update(AdConfigResult.StrategyResult strategyResult, List<AdUnit> adUnits) {
        Plan plan = strategyResult.getPlan();
        this.placementId = plan.getPlacementName();
        this.type = AdType.fromStr(plan.getPlacementType());
        this.reportEnabled = plan.isReportEnabled();
        this.strategyId = strategyResult.getStrategyId();
        this.domainId = strategyResult.getDomainId();
        this.planId = strategyResult.getPlanId();
        this.adUnits = adUnits;
    }

    public List<AdUnit> getAdUnits() {
        return adUnits;
    }
}
