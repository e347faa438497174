/*
 * Checks ad configuration objects by throwing IllegalArgumentException, whose message names the
 * first bad field; returning normally means the config passed. validateAdConfig runs three stages
 * in order: AB test parameters, then placements and plans with their ad units, then
 * cross-references. The cross-references require each placement's default plan id to exist and
 * each network an ad unit requests to have a network config. validateAlgorithmConfig applies
 * similar per-field checks to the algorithm model. hasMissingStrategy throws nothing and returns
 * whether any placement lacks a strategy result.
 */
package ads.config;

import android.text.TextUtils;

import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbFlowDomainTree;
import com.minovex.adsdk.core.config.model.AdConfig;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AlgorithmAdConfig;
import com.minovex.adsdk.core.config.model.AlgorithmPlacement;
import com.minovex.adsdk.core.config.model.NetworkConfig;
import com.minovex.adsdk.core.config.model.OptionAdUnit;
import com.minovex.adsdk.core.config.model.Plan;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 配置验证器
 */
public class ConfigValidator {
    /**
     * 检验广告配置的合法性
     *
     * @param algorithmAdConfig 广告配置
     */
    public static void validateAlgorithmConfig(AlgorithmAdConfig algorithmAdConfig) {
        // Stops at the first failure. For example, a plan whose placementType is "" throws
        // "placementType is null or empty", and later placements are never examined.
        checkNotNull(algorithmAdConfig, "algorithmAdConfig");
        checkNotEmpty(algorithmAdConfig.getPlacements(), "placements");
        for (AlgorithmPlacement algorithmPlacement : algorithmAdConfig.getPlacements()) {
            Plan plan = algorithmPlacement.getPlan();
            checkNotNull(plan, "plan");
            checkNotEmptyString(plan.getPlacementName(), "placementName");
            checkNotEmptyString(plan.getPlacementType(), "placementType");
            checkNotEmpty(plan.getOptionAdUnits(), "optionAdUnits");
            for (OptionAdUnit adUnit : plan.getOptionAdUnits()) {
                checkNotNull(adUnit, "optionAdUnit");
                checkNotEmptyString(adUnit.getAdType(), "adType");
                checkNotEmptyString(adUnit.getAdUnitId(), "adUnitId");
                checkNotEmptyString(adUnit.getIdType(), "idType");
                checkNotEmptyString(adUnit.getRequestNetwork(), "requestNetwork");
            }
        }
        // Network entries are checked field by field only. They are not matched against the ad
        // units' requestNetwork values here.
        checkNotEmpty(algorithmAdConfig.getNetworkConfig(), "networkConfig");
        for (NetworkConfig networkConfig : algorithmAdConfig.getNetworkConfig()) {
            checkNotNull(networkConfig, "networkConfig");
            checkNotEmptyString(networkConfig.getAppId(), "appId");
            checkNotEmptyString(networkConfig.getRequestNetwork(), "requestNetwork");
        }
    }

    /**
     * 检验广告配置的合法性
     *
     * @param adConfig 广告配置
     */
    public static void validateAdConfig(AdConfig adConfig) {
        checkNotNull(adConfig, "adConfig");
        // validateNetworks relies on the earlier stages having passed. It reads
        // placementDefaultConf and planList without its own empty checks, so this order matters.
        validateAbTestParams(adConfig);
        validatePlacements(adConfig);
        validateNetworks(adConfig);
    }

    /**
     * 判断策略的结果中是否缺少某个placement的结果
     *
     * @param adConfig     广告配置
     * @param strategyData 策略数据
     * @return 是否缺失
     */
    public static boolean hasMissingStrategy(AdConfig adConfig, Map<String, AdConfigResult.StrategyResult> strategyData) {
        // A null map counts as every placement missing.
        if (strategyData == null) {
            return true;
        }
        for (String placementName : adConfig.getPlacementDefaultConf().keySet()) {
            // A key mapped to null counts as missing, and extra keys in strategyData are ignored.
            // For example, placements {a, b} with strategies {a, c} returns true because b has no
            // strategy.
            if (strategyData.get(placementName) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 校验ab实验参数是否有效
     *
     * @param adConfig 广告配置
     */
    private static void validateAbTestParams(AdConfig adConfig) {
        AbConfigV6 abTestParams = adConfig.getAbTestParams();
        checkNotNull(abTestParams, "abTestParams");
        // The labels in error messages are config key names such as v6_strategy, not getter names.
        checkNotEmpty(abTestParams.getStrategyList(), "v6_strategy");
        checkNotEmpty(abTestParams.getFlowDomainList(), "flow_domain");
        // flowDomainTreeList对应的bucket至少有一个
        for (AbFlowDomainTree flowDomainTree : abTestParams.getFlowDomainList()) {
            checkNotNull(flowDomainTree.getId(), "flow_domain");
            checkNotNull(flowDomainTree.getDomainTag(), "domain_tag");
            checkNotEmpty(flowDomainTree.getFlowDomainBucketList(), "flow_domain_buckets");
        }
    }

    /**
     * 校验placement相关数据是否有效
     *
     * @param adConfig 广告配置
     */
    private static void validatePlacements(AdConfig adConfig) {
        // placementDefaultConf maps a placement name to a plan id. Each value must be non-null
        // here, and validateNetworks later requires it to match some plan's planId.
        checkMapNotEmpty(adConfig.getPlacementDefaultConf(), "placementDefaultConf");
        for (String placementName : adConfig.getPlacementDefaultConf().keySet()) {
            checkNotNull(adConfig.getPlacementDefaultConf().get(placementName), "placementDefaultConf");
        }
        // 每个plan对应的adUnit至少有一个
        checkNotEmpty(adConfig.getPlanList(), "planList");
        for (Plan plan : adConfig.getPlanList()) {
            checkNotEmpty(plan.getOptionAdUnits(), "optionAdUnits");
            for (OptionAdUnit optionAdUnit : plan.getOptionAdUnits()) {
                checkNotNull(optionAdUnit, "optionAdUnit");
                checkNotEmptyString(optionAdUnit.getAdType(), "adType");
                checkNotEmptyString(optionAdUnit.getAdUnitId(), "adUnitId");
                checkNotEmptyString(optionAdUnit.getGroupName(), "groupName");
                checkNotEmptyString(optionAdUnit.getIdType(), "idType");
                // priority must be at least 1 and price strictly above 0, so a value of 0 fails
                // either check.
                checkPositiveInt(optionAdUnit.getPriority(), "priority");
                checkNotEmptyString(optionAdUnit.getRequestNetwork(), "requestNetwork");
                checkPositive(optionAdUnit.getPrice(), "price");
            }
            checkNotEmptyString(plan.getPlacementName(), "placementName");
            checkNotEmptyString(plan.getPlacementType(), "placementType");
        }
        // networkConfig中相关记录必须有对应的appId
        checkNotEmpty(adConfig.getNetworkConfigList(), "networkConfig");
        for (NetworkConfig networkConfig : adConfig.getNetworkConfigList()) {
            checkNotNull(networkConfig, "networkConfig");
            checkNotEmptyString(networkConfig.getAppId(), "appId");
            checkNotEmptyString(networkConfig.getRequestNetwork(), "requestNetwork");
        }
    }

    /**
     * 检查对象不能为空
     */
    private static void checkNotNull(Object target, String item) {
        // The message is the item label followed by " is null", for example "plan is null".
        if (target == null) throw new IllegalArgumentException(item + " is null");
    }

    /**
     * 检查列表不能为空
     */
    private static void checkNotEmpty(List<?> target, String item) {
        if (target == null || target.isEmpty())
            throw new IllegalArgumentException(item + " is null or empty");
    }

    /**
     * 检查Map不能为空
     */
    private static void checkMapNotEmpty(Map<?, ?> target, String item) {
        if (target == null || target.isEmpty())
            throw new IllegalArgumentException(item + " is null or empty");
    }

    /**
     * 检查字符串不能为空
     */
    private static void checkNotEmptyString(String target, String item) {
        // TextUtils.isEmpty rejects only null and "". A blank string such as " " passes.
        if (TextUtils.isEmpty(target))
            throw new IllegalArgumentException(item + " is null or empty");
    }

    /**
     * 检查数字必须大于0
     */
    private static void checkPositiveInt(int target, String item) {
        if (target <= 0) throw new IllegalArgumentException(item + " is <= 0");
    }

    /**
     * 检查数字必须大于0
     */
    private static void checkPositive(double target, String item) {
        if (target <= 0) throw new IllegalArgumentException(item + " is <= 0");
    }

    /**
     * 检查placementDefaultConf对应的plan存在，且adUnit的requestNetwork在networkConfig中都有记录
     */
    private static void validateNetworks(AdConfig adConfig) {
        // Requires each default value to equal some plan's planId. For example, {splash -> p1}
        // passes only if a plan has planId p1; otherwise it throws "p1 is not in PlanList".
        for (String placementName : adConfig.getPlacementDefaultConf().keySet()) {
            checkNotNull(adConfig.getPlacementDefaultConf().get(placementName), "placementDefaultConf");
            checkPlanExists(adConfig.getPlanList(), adConfig.getPlacementDefaultConf().get(placementName));
        }
        // 缺少某个网络资源的配置
        Set<String> networkRequestNeed = new HashSet<>();
        // Collects the requestNetwork names used by any ad unit across all plans. The set keeps
        // each name once.
        for (Plan plan : adConfig.getPlanList()) {
            for (OptionAdUnit optionAdUnit : plan.getOptionAdUnits()) {
                networkRequestNeed.add(optionAdUnit.getRequestNetwork());
            }
        }
        Set<String> networkRequestExists = new HashSet<>();
        for (NetworkConfig networkConfig : adConfig.getNetworkConfigList()) {
            networkRequestExists.add(networkConfig.getRequestNetwork());
        }
        // Every needed network must appear among the configured ones. For example, needed {n1, n2}
        // against configured {n1} throws "n2 is not contains". Configured networks that no ad unit
        // uses are allowed.
        checkAllContained(networkRequestExists, networkRequestNeed);
    }

    private static void checkAllContained(Set<String> target, Set<String> content) {
        for (String item : content) {
            if (!target.contains(item)) {
                throw new IllegalArgumentException(item + " is not contains");
            }
        }
    }

    /**
     * 检查plan存在于planList中
     *
     * @param planListData planList
     * @param placementDef planId
     */
    private static void checkPlanExists(List<Plan> planListData, String placementDef) {
        // Linear scan. equals is called on placementDef, which validateNetworks has already
        // checked is non-null.
        for (Plan plan : planListData) {
            if (placementDef.equals(plan.getPlanId())) {
                return;
            }
        }
        throw new IllegalArgumentException(placementDef + " is not in PlanList");
    }

}
