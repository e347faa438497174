package com.minovex.adsdk.core.config.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.drarania.abcenter.model.v6.AbResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The config picked for this user: one strategy (plan with its AB ids) per placement, the
 * networks, the version and the flow domain data. The generate forms build it from the parsed
 * config.
 */
public class AdConfigResult {

    private final int versionCode;
    private final List<NetworkConfig> networkConfig;
    private final Map<String, String> networkMapping;
    /**
     * Keyed by placement name, sorted so that the summaries below do not depend on map order.
     */
    private final Map<String, StrategyResult> strategys;
    private final Map<String, String> flowDomainData;
    private final String tag;

    public AdConfigResult(int versionCode, List<NetworkConfig> networkConfig, Map<String, String> networkMapping,
                          Map<String, StrategyResult> strategys, Map<String, String> flowDomainData, String tag) {
        this.versionCode = versionCode;
        this.networkConfig = networkConfig;
        this.networkMapping = networkMapping == null ? new HashMap<>() : networkMapping;
        this.strategys = new TreeMap<>(strategys);
        this.flowDomainData = flowDomainData;
        this.tag = tag;
    }

    /**
     * Every placement on its default plan.
     */
    public static AdConfigResult generate(AdConfig adConfig, Map<String, StrategyResult> strategys,
                                          Map<String, String> flowDomainData) {
        return new AdConfigResult(adConfig.getVersionCode(), adConfig.getNetworkConfigList(),
                adConfig.getNetworkMapping(), strategys, flowDomainData, "default");
    }

    /**
     * Placements on the plans the AB result chose.
     */
    public static AdConfigResult generate(AdConfig adConfig, AbResult abResult, Map<String, StrategyResult> strategys,
                                          Map<String, String> flowDomainData) {
        return new AdConfigResult(adConfig.getVersionCode(), adConfig.getNetworkConfigList(),
                adConfig.getNetworkMapping(), strategys, flowDomainData, "ab");
    }

    /**
     * Placements on the algorithm server's plans, with its networks, on the base config's version.
     */
    public static AdConfigResult generate(AdConfig adConfig, AlgorithmAdConfig algorithmAdConfig,
                                          Map<String, StrategyResult> strategys, Map<String, String> flowDomainData) {
        return new AdConfigResult(adConfig.getVersionCode(), algorithmAdConfig.getNetworkConfig(),
                adConfig.getNetworkMapping(), strategys, flowDomainData, "algorithm");
    }

    public int getVersionCode() {
        return versionCode;
    }

    public List<NetworkConfig> getNetworkConfig() {
        return networkConfig;
    }

    public Map<String, String> getNetworkMapping() {
        return networkMapping;
    }

    public List<StrategyResult> getStrategyResultList() {
        return new ArrayList<>(strategys.values());
    }

    public Map<String, String> getFlowDomainData() {
        return flowDomainData;
    }

    public String getAllTag() {
        return tag;
    }

    /**
     * Placement and plan id of every strategy, e.g. "banner_main:p1,inter_main:p3"; an unchanged
     * string means no placement changed its plan.
     */
    public String getAllPlan() {
        List<String> plans = new ArrayList<>();
        for (Map.Entry<String, StrategyResult> entry : strategys.entrySet()) {
            plans.add(entry.getKey() + ":" + entry.getValue().getPlanId());
        }
        return TextUtils.join(",", plans);
    }

    /**
     * A JSON array with the placement, strategy, domain and plan ids of every strategy.
     */
    public String getAllStrategyInfo() {
        JSONArray info = new JSONArray();
        for (Map.Entry<String, StrategyResult> entry : strategys.entrySet()) {
            Map<String, String> item = new HashMap<>();
            item.put("placement", entry.getKey());
            item.put("strategy_id", entry.getValue().getStrategyId());
            item.put("domain_id", entry.getValue().getDomainId());
            item.put("plan_id", entry.getValue().getPlanId());
            info.put(new JSONObject(item));
        }
        return info.toString();
    }

    /**
     * The placements that fell back to their default plan, comma separated.
     */
    public String getAllBackupPlacement() {
        List<String> placements = new ArrayList<>();
        for (StrategyResult strategyResult : strategys.values()) {
            if (!TextUtils.isEmpty(strategyResult.getBackupPlacement())) {
                placements.add(strategyResult.getBackupPlacement());
            }
        }
        return TextUtils.join(",", placements);
    }

    /**
     * The plan chosen for one placement, with the AB ids that chose it ("void" when none).
     */
    public static class StrategyResult {

        private Plan plan;
        private String planId;
        private String strategyId;
        private String domainId;
        private String backupPlacement;

        public Plan getPlan() {
            return plan;
        }

        public void setPlan(Plan plan) {
            this.plan = plan;
        }

        public String getPlanId() {
            return planId;
        }

        public void setPlanId(String planId) {
            this.planId = planId;
        }

        public String getStrategyId() {
            return strategyId;
        }

        public void setStrategyId(String strategyId) {
            this.strategyId = strategyId;
        }

        public String getDomainId() {
            return domainId;
        }

        public void setDomainId(String domainId) {
            this.domainId = domainId;
        }

        public String getBackupPlacement() {
            return backupPlacement;
        }

        public void setBackupPlacement(String backupPlacement) {
            this.backupPlacement = backupPlacement;
        }
    }
}
