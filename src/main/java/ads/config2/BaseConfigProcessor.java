/*
 * Shared base for config processors. It reads the bundled default config asset and a saved copy
 * under the app files dir, compares them by versionCode, and turns an AdConfig plus an A/B
 * calculation into per-placement strategies. buildFromAbResult maps each placement listed in
 * placementDefaultConf to the plan picked by its A/B data, falling back to that placement's
 * default plan. buildFromDefaults uses default plans only. buildFromAssets prefers the A/B result
 * and otherwise returns the default-only one. Subclasses implement fetchResult and use
 * saveLocalConfig to persist newer config text.
 */
package ads.config2;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.model.AdConfig;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.Plan;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ads.config.ConfigValidator;
import ads.debug.ForceLocalSwitch;
import ads.sdk.SdkConfig;
import app.util.FileUtils;

import org.json.JSONObject;

public abstract class BaseConfigProcessor implements ConfigProcessor {

    public final String tag = "ADSDK_ConfigProcessor";
    private final SdkConfig sdkConfig;
    private final AbCenterHelper abCenterHelper;
    /**
     * This is concatenated onto the files-dir path string, so the leading slash is required.
     */
    private final String configPath = "/acme_ad_config/v6.0/ad_config.json";

    public BaseConfigProcessor(SdkConfig sdkConfig, AbCenterHelper abCenterHelper) {
        this.sdkConfig = sdkConfig;
        this.abCenterHelper = abCenterHelper;
    }

    /**
     * Returns null when there is no A/B data or when its value names no plan, which tells
     * buildFromAbResult to fall back to the default. The value is stringified, so 12 looks up plan
     * "12". Missing strategy and domain ids become "void".
     */
    private AdConfigResult.StrategyResult strategyFromAbData(AdConfig adConfig, AbResult.AbResultData data) {
        if (data == null) {
            return null;
        }

        String planId = String.valueOf(data.getValue());
        Plan plan = findPlan(adConfig, planId);
        if (plan == null) {
            return null;
        }

        AdConfigResult.StrategyResult result = new AdConfigResult.StrategyResult();
        Object strategyIdVal = data.getExtraInfo().get("ad_strategy_id");
        Object domainIdVal = data.getExtraInfo().get("domain_id");

        strategyIdVal = strategyIdVal == null ? "void" : String.valueOf(strategyIdVal);
        domainIdVal = domainIdVal == null ? "void" : String.valueOf(domainIdVal);


        result.setPlan(plan);
        result.setPlanId(planId);
        result.setStrategyId((String) strategyIdVal);
        result.setDomainId((String) domainIdVal);
        return result;
    }

    /**
     * The plan id is String.valueOf of the default entry, so a missing entry becomes "null". The
     * plan is null whenever no plan id matches. backupPlacement records that this result came from
     * the default path.
     */
    private AdConfigResult.StrategyResult strategyFromDefault(AdConfig adConfig, String placementId) {
        AdConfigResult.StrategyResult result = new AdConfigResult.StrategyResult();
        String planId = String.valueOf(adConfig.getPlacementDefaultConf().get(placementId));
        result.setPlan(findPlan(adConfig, planId));
        result.setPlanId(planId);
        result.setStrategyId("void");
        result.setDomainId("void");
        result.setBackupPlacement(placementId);
        return result;
    }

    /**
     * Linear scan where the first plan with an equal id wins; returns null when none match.
     */
    private Plan findPlan(AdConfig adConfig, String planId) {
        for (Plan plan : adConfig.getPlanList()) {
            if (plan.getPlanId().equals(planId)) {
                return plan;
            }
        }
        return null;
    }

    public AbCenterHelper getAbCenterHelper() {
        return this.abCenterHelper;
    }

    /**
     * Both results are computed, but the default-only one is returned only when the A/B result is
     * null.
     */
    protected AdConfigResult buildFromAssets(AbUserTagData tagData, String assetsConfig) {
        LogUtil.i(this.tag, "use assets config");
        AdConfig config = AdConfig.getFromJson(assetsConfig);
        ConfigValidator.validateAdConfig(config);
        AdConfigResult defaultResult = this.buildFromDefaults(config, tagData);
        AdConfigResult abConfigResult = this.buildFromAbResult(config, tagData);
        if (abConfigResult != null) {
            return abConfigResult;
        } else {
            return defaultResult;
        }

    }

    protected String readDefaultConfig() {
        String defaultConfigPath = this.sdkConfig.getDefaultConfigPath();
        // The debug switch swaps in a test asset path in place of the SDK's default path.
        String finalConfigPath = ForceLocalSwitch.getInstance().isTestConfigEnabled() ? ForceLocalSwitch.getInstance().getTestConfigPath() : defaultConfigPath;
        return FileUtils.readAsset(this.sdkConfig.getContext(), finalConfigPath);
    }

    /**
     * Returns null when the A/B map is null or empty, or when ConfigValidator.hasMissingStrategy
     * reports true. Only placements listed in placementDefaultConf are processed; extra A/B
     * entries are ignored.
     */
    protected AdConfigResult buildFromAbResult(AdConfig adConfig, AbUserTagData tagData) {
        AbResult result = abCenterHelper.calculateAbResult(adConfig.getAbTestParams(), tagData);
        Map<String, AbResult.AbResultData> abResultMap = result.getAllDataMap();
        if (abResultMap != null && !abResultMap.isEmpty()) {
            Map<String, String> placementDefaultConf = adConfig.getPlacementDefaultConf();
            Map<String, AdConfigResult.StrategyResult> strategys = new HashMap<>();
            Iterator<String> iterator = placementDefaultConf.keySet().iterator();

            while (iterator.hasNext()) {
                String placementId = iterator.next();
                AbResult.AbResultData data = abResultMap.get(placementId);
                AdConfigResult.StrategyResult strategy = strategyFromAbData(adConfig, data);
                if (strategy != null) {
                    strategys.put(placementId, strategy);
                } else {
                    strategy = strategyFromDefault(adConfig, placementId);
                    strategys.put(placementId, strategy);
                }
            }

            if (ConfigValidator.hasMissingStrategy(adConfig, strategys)) {
                LogUtil.i(this.tag, "abResult is wrong, just return");
                return null;
            } else {
                return AdConfigResult.generate(adConfig, result, strategys, result.getFlowDomainData());
            }
        }
        return null;
    }

    protected AdConfigResult buildFromDefaults(AdConfig adConfig, AbUserTagData tagData) {
        // The A/B calculation still runs here, but only its flow-domain data is used.
        AbResult result = abCenterHelper.calculateAbResult(adConfig.getAbTestParams(), tagData);
        Map<String, AdConfigResult.StrategyResult> strategys = new HashMap<>();
        Iterator<String> iterator = adConfig.getPlacementDefaultConf().keySet().iterator();
        while (iterator.hasNext()) {
            String placementId = iterator.next();
            strategys.put(placementId, strategyFromDefault(adConfig, placementId));
        }
        return AdConfigResult.generate(adConfig, strategys, result.getFlowDomainData());
    }

    public SdkConfig getSdkConfig() {
        return this.sdkConfig;
    }


    protected String readLocalConfigText() {
        return FileUtils.readFile(this.getLocalConfigFile());
    }

    public File getLocalConfigFile() {
        return new File(this.sdkConfig.getContext().getFilesDir() + this.configPath);
    }

    /**
     * A missing versionCode key yields 0 through optLong, and unparseable JSON is caught and also
     * yields 0. Either way, such a config loses to any positive version.
     */
    protected long getVersionCode(String localConfig) {
        try {
            JSONObject configJson = new JSONObject(localConfig);
            return configJson.optLong("versionCode");
        } catch (Throwable th) {
            return 0L;
        }
    }

    protected void saveLocalConfig(String config) {
        // The folders under the files dir do not exist before the first save.
        this.getLocalConfigFile().getParentFile().mkdirs();
        FileUtils.writeFile(this.getLocalConfigFile(), config);
    }
}
