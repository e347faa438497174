/*
 * Builds an ad configuration result from an algorithm-served placement list instead of from A/B
 * plan selection. Callers must run shouldUseAlgorithm first: it loads the newer of the bundled and
 * saved base configs into adConfig and the flow-domain map into flowDomains. fetchResult and
 * refreshResult then read both fields. If shouldUseAlgorithm has not run, both fields are still
 * null when they reach AdConfigResult.generate. Each fetch method takes algorithm JSON from a
 * debug asset path or from the remote loader, validates it, and turns each placement's plan into a
 * strategy entry keyed by placement name.
 */
package ads.config2;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.util.CheckUtil;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.model.AdConfig;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AlgorithmAdConfig;
import com.minovex.adsdk.core.config.model.AlgorithmPlacement;
import com.minovex.adsdk.core.config.model.Plan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.config.ConfigValidator;
import ads.debug.ForceLocalSwitch;
import ads.sdk.SdkConfig;
import app.util.FileUtils;
import utils.FlowDomainUtils;

import ads.remote.AlgorithmConfigLoader;

public class AlgorithmConfigProcessor extends BaseConfigProcessor {
    /**
     * Assigned only by shouldUseAlgorithm; both fetch methods pass it on unchanged.
     */
    private AdConfig adConfig;
    /**
     * The flow-domain map from the A/B calculation, set by shouldUseAlgorithm and forwarded to
     * AdConfigResult.generate.
     */
    private Map<String, String> flowDomains;


    public AlgorithmConfigProcessor(SdkConfig sdkConfig, AbCenterHelper abCenterHelper) {
        super(sdkConfig, abCenterHelper);
    }

    /**
     * Chooses between the bundled default config and the saved local file by versionCode, and ties
     * go to the local copy. For example, default 5 against local 5 parses the local text, while
     * default 6 against local 5 parses the default. An empty default throws, and an empty local
     * file means the default is used.
     */
    private AdConfig selectNewerConfig() {
        String default_config = this.readDefaultConfig();
        if (TextUtils.isEmpty(default_config)) {
            throw new IllegalArgumentException("defaultConfigFile is null or empty");
        } else {
            String local_cfg_text = this.readLocalConfigText();
            if (TextUtils.isEmpty(local_cfg_text)) {
                return AdConfig.getFromJson(default_config);
            } else {
                long default_vc = this.getVersionCode(default_config);
                long local_vc = this.getVersionCode(local_cfg_text);
                return default_vc > local_vc ? AdConfig.getFromJson(default_config) : AdConfig.getFromJson(local_cfg_text);
            }
        }
    }

    @Override
    public AdConfigResult fetchResult(AbUserTagData tagData) throws Throwable {
        String algorithmConfigJson;
        // When the debug switch is on, the remote loader is skipped entirely in favour of a test
        // asset.
        if (ForceLocalSwitch.getInstance().isTestAlgorithmConfigEnabled()) {
            LogUtil.i(this.tag, "getAdConfigResult use assets testAlgorithmAdConfig");
            algorithmConfigJson = FileUtils.readAsset(this.getSdkConfig().getContext(), ForceLocalSwitch.getInstance().getTestAlgorithmConfigPath());
        } else {
            LogUtil.i(this.tag, "getAdConfigResult get algorithmAdConfig from remote");
            // Asks for CONFIG_TYPE_ALL using the loader's single-argument constructor.
            // refreshResult passes its own type and an extra argument instead.
            algorithmConfigJson = new AlgorithmConfigLoader(this.getSdkConfig()).fetchConfig(tagData, AlgorithmConfigLoader.ConfigType.CONFIG_TYPE_ALL);
        }

        AlgorithmAdConfig config = AlgorithmAdConfig.getFromJson(algorithmConfigJson);
        ConfigValidator.validateAlgorithmConfig(config);
        // This is the adConfig field, so it is null unless shouldUseAlgorithm ran earlier.
        return this.buildResultFromAlgorithm(adConfig, config);
    }

    /**
     * Each placement becomes a StrategyResult whose strategy and domain ids are "void", and whose
     * planId is "void" when blank. Entries are keyed by the plan's placement name, so placements
     * sharing a name keep only the last one. An empty placement list leaves the map empty, which
     * throws.
     */
    protected AdConfigResult buildResultFromAlgorithm(AdConfig adConfig, AlgorithmAdConfig algorithmAdConfig) {
        Map<String, AdConfigResult.StrategyResult> strategys = new HashMap<>();
        List<AlgorithmPlacement> placements = algorithmAdConfig.getPlacements();

        for (AlgorithmPlacement placement : placements) {
            Plan plan = placement.getPlan();
            String placementName = plan.getPlacementName();

            AdConfigResult.StrategyResult result = new AdConfigResult.StrategyResult();
            result.setStrategyId("void");
            result.setDomainId("void");
            result.setPlan(plan);
            String planId = placement.getPlanId();
            result.setPlanId(TextUtils.isEmpty(planId) ? "void" : planId);
            strategys.put(placementName, result);
        }

        if (CheckUtil.isMapNullOrEmpty(strategys)) {
            LogUtil.i(this.tag, "algorithm config is wrong, just return");
            throw new IllegalArgumentException("algorithm config is wrong");
        } else {
            return AdConfigResult.generate(adConfig, algorithmAdConfig, strategys, this.flowDomains);
        }
    }

    /**
     * Besides returning the decision, this stores adConfig and flowDomains, which later fetch
     * calls depend on.
     */
    public boolean shouldUseAlgorithm(AbUserTagData tagData) throws Throwable {
        //取默认配置和本地配置中较新的一份
        this.adConfig = this.selectNewerConfig();
        ConfigValidator.validateAdConfig(adConfig);

        //根据分流配置判断是否使用算法模型
        this.flowDomains = this.getAbCenterHelper().calculateAbResult(this.adConfig.getAbTestParams(), tagData).getFlowDomainData();
        // A null flow-domain map returns false before the force switch is checked, so forcing
        // cannot override it.
        if (this.flowDomains == null) {
            return false;
        }

        if (ForceLocalSwitch.getInstance().isForceAlgorithm()) {
            return true;
        }

        // Only the "mo_flow_domain" entry decides; other domains in the map are ignored.
        String domainId = this.flowDomains.get("mo_flow_domain");
        return FlowDomainUtils.isEqual(domainId, "algorithm");
    }

    public AdConfigResult refreshResult(AbUserTagData tagData, AlgorithmConfigLoader.ConfigType configType) throws Throwable {
        String algorithmConfigJson;
        if (ForceLocalSwitch.getInstance().isTestAlgorithmConfigEnabled()) {
            LogUtil.i(this.tag, "updateAdConfigResult use assets testAlgorithmAdConfig");
            algorithmConfigJson = FileUtils.readAsset(this.getSdkConfig().getContext(), ForceLocalSwitch.getInstance().getTestAlgorithmConfigPath());
        } else {
            LogUtil.i(this.tag, "updateAdConfigResult get algorithmAdConfig from remote");
            // Unlike fetchResult, this builds the loader with 15000L as a second argument and uses
            // the caller's config type.
            algorithmConfigJson = new AlgorithmConfigLoader(this.getSdkConfig(), 15000L).fetchConfig(tagData, configType);
        }

        AlgorithmAdConfig config = AlgorithmAdConfig.getFromJson(algorithmConfigJson);
        ConfigValidator.validateAlgorithmConfig(config);
        return this.buildResultFromAlgorithm(this.adConfig, config);
    }
}
