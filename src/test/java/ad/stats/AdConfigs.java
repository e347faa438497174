/*
 * Test helpers that write ad config texts, turn them into an AdConfigResult, and empty the
 * process-wide repositories between tests. The texts are written with single quotes so they fit
 * inside Java strings, and result swaps them for double quotes before parsing. Tests nest unit
 * inside plan inside config, then pass the text to result and hand the AdConfigResult to
 * DataRepository.load or refreshConfig.
 */
package ad.stats;

import ads.adapter.AdapterRepository;

import com.minovex.adsdk.core.config.model.AdConfig;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.Plan;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Test configs: a config text (single quotes for double) parsed as the SDK parses it, every plan
 * chosen for its placement with the given strategy id, as the config processors build a result.
 */
final class AdConfigs {

    /**
     * The MAX network entry; DataRepositoryTest checks that its appId reaches the AppLovin SDK as
     * the SDK key.
     */
    static final String MAX = "{'requestNetwork':'applovinmax','appId':'max-sdk-key'}";

    /**
     * Every unit gets an empty adType, group "g", idType "normal", priority 1 and price 1.5; a
     * test that needs other fields, such as a segment, writes its unit text by hand.
     */
    static String unit(String id, String network) {
        return "{'adUnitId':'" + id + "','adType':'','requestNetwork':'" + network
                + "','groupName':'g','idType':'normal','priority':1,'price':1.5}";
    }

    /**
     * units is a comma-joined list of unit texts, placed as-is inside the array; for example,
     * plan("p1", "inter_main", "interstitial", unit("m1", "applovinmax")) gives one plan with one
     * unit.
     */
    static String plan(String planId, String placement, String type, String units) {
        return "{'planId':'" + planId + "','placementName':'" + placement + "','placementType':'" + type
                + "','optionAdUnits':[" + units + "]}";
    }

    static String config(String networks, String plans) {
        return "{'versionCode':3,'networkConfig':[" + networks + "],'planList':[" + plans + "]}";
    }

    static AdConfigResult result(String config, String strategyId) {
        // Every single quote is swapped, so an id or value that contains an apostrophe would be
        // changed as well.
        AdConfig adConfig = AdConfig.getFromJson(config.replace('\'', '"'));
        Map<String, AdConfigResult.StrategyResult> strategys = new HashMap<>();
        for (Plan plan : adConfig.getPlanList()) {
            AdConfigResult.StrategyResult strategy = new AdConfigResult.StrategyResult();
            strategy.setPlan(plan);
            strategy.setPlanId(plan.getPlanId());
            strategy.setStrategyId(strategyId);
            // The domain id is always "d1", which AdStatsReporterTest expects as domain_id=d1.
            strategy.setDomainId("d1");
            // Keyed by placement name, so of two plans with the same placement only the later one
            // is kept.
            strategys.put(plan.getPlacementName(), strategy);
        }
        return AdConfigResult.generate(adConfig, strategys, null);
    }

    /** The repositories are process-wide; each test starts them empty. */
    static void resetRepositories() throws Exception {
        reset(DataRepository.getInstance());
        reset(AdapterRepository.getInstance());
    }

    /**
     * Static fields are skipped, so the INSTANCE field is not nulled. Maps and collections are
     * emptied in place, booleans are set false and other object fields are nulled; int and other
     * primitive fields keep their values.
     */
    private static void reset(Object instance) throws Exception {
        for (Field field : instance.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(instance);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (field.getType() == boolean.class) {
                field.setBoolean(instance, false);
            } else if (!field.getType().isPrimitive()) {
                field.set(instance, null);
            }
        }
    }
}
