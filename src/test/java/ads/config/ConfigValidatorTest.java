/*
 * Gives ConfigValidator one valid config, then many copies of it with one value changed each
 * through the with helper. Each copy must throw IllegalArgumentException with its exact message.
 * validateAdConfig is tested on the bundled asset and validateAlgorithmConfig on ALGORITHM, and a
 * null config is checked for each. hasMissingStrategy is checked against a strategy map that first
 * lacks a placement and then gains it.
 */
package ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.util.FileUtils;

import com.minovex.adsdk.core.config.model.AdConfig;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AlgorithmAdConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each ConfigValidator rule fails with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigValidatorTest {

    /**
     * Single quotes keep the JSON readable in Java source and are swapped for double quotes before
     * parsing. The unit's requestNetwork differs from the only network listed in networkConfig.
     */
    private static final String ALGORITHM = "{'placements': [{'planId': 'a1', 'plan': {'planId': 'a1',"
            + " 'placementName': 'main_inter', 'placementType': 'interstitial', 'optionAdUnits': [{'adUnitId': 'u1',"
            + " 'adType': 'interstitial', 'requestNetwork': 'pangle', 'idType': 'normal'}]}}],"
            + " 'networkConfig': [{'requestNetwork': 'applovinmax', 'appId': 'k'}]}";

    private static String asset() {
        return FileUtils.readAsset(RuntimeEnvironment.getApplication(), "ad_config_default.json");
    }

    /** The JSON with the value at a dotted path (object keys, array indexes) set; null removes a key. */
    private static String with(String json, String path, Object value) throws Exception {
        JSONObject root = new JSONObject(json);
        Object node = root;
        // Every segment but the last walks the tree and is read as an index when the current node
        // is an array. So planList.0.optionAdUnits.0.adType reaches the first unit of the first
        // plan.
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            node = node instanceof JSONArray ? ((JSONArray) node).get(Integer.parseInt(keys[i]))
                    : ((JSONObject) node).get(keys[i]);
        }
        String last = keys[keys.length - 1];
        // An array slot is overwritten at its index. For objects, a Java null removes the key,
        // while JSONObject.NULL keeps the key with a JSON null value, so a missing key and an
        // explicit null can be tested separately.
        if (node instanceof JSONArray) {
            ((JSONArray) node).put(Integer.parseInt(last), value);
        } else if (value == null) {
            ((JSONObject) node).remove(last);
        } else {
            ((JSONObject) node).put(last, value);
        }
        // The edited tree goes back to text, so it is parsed by getFromJson just like the
        // original.
        return root.toString();
    }

    private static void assertAdConfigFails(String json, String message) {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> ConfigValidator.validateAdConfig(AdConfig.getFromJson(json)));
        assertEquals(message, e.getMessage());
    }

    private static void assertAlgorithmFails(String json, String message) {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> ConfigValidator.validateAlgorithmConfig(AlgorithmAdConfig.getFromJson(json)));
        assertEquals(message, e.getMessage());
    }

    @Test
    public void adConfigRulesFailWithTheirMessages() throws Exception {
        String ok = asset();
        // The unedited asset must pass, so each failure below comes from its single edit.
        ConfigValidator.validateAdConfig(AdConfig.getFromJson(ok));
        // Each row gives a dotted path, the value put there and the exact message. A 0 tests the
        // <= 0 rules, and an empty array or object tests the null-or-empty rules. The last two
        // rows break cross-references: a default plan missing from planList, and a networkConfig
        // whose only network no longer matches the required one.
        Object[][] cases = {
                {"abTestParams", null, "abTestParams is null"},
                {"abTestParams.v6_strategy", new JSONArray(), "v6_strategy is null or empty"},
                {"abTestParams.flow_domain", new JSONArray(), "flow_domain is null or empty"},
                {"abTestParams.flow_domain.0.id", null, "flow_domain is null"},
                {"abTestParams.flow_domain.0.domain_tag", null, "domain_tag is null"},
                {"abTestParams.flow_domain.0.flow_domain_buckets", new JSONArray(), "flow_domain_buckets is null or empty"},
                {"placementDefaultConf", new JSONObject(), "placementDefaultConf is null or empty"},
                {"placementDefaultConf.main_banner", JSONObject.NULL, "placementDefaultConf is null"},
                {"planList", new JSONArray(), "planList is null or empty"},
                {"planList.0.optionAdUnits", new JSONArray(), "optionAdUnits is null or empty"},
                {"planList.0.optionAdUnits.0", JSONObject.NULL, "optionAdUnit is null"},
                {"planList.0.optionAdUnits.0.adType", "", "adType is null or empty"},
                {"planList.0.optionAdUnits.0.adUnitId", "", "adUnitId is null or empty"},
                {"planList.0.optionAdUnits.0.groupName", "", "groupName is null or empty"},
                {"planList.0.optionAdUnits.0.idType", "", "idType is null or empty"},
                {"planList.0.optionAdUnits.0.priority", 0, "priority is <= 0"},
                {"planList.0.optionAdUnits.0.requestNetwork", "", "requestNetwork is null or empty"},
                {"planList.0.optionAdUnits.0.price", 0, "price is <= 0"},
                {"planList.0.placementName", "", "placementName is null or empty"},
                {"planList.0.placementType", "", "placementType is null or empty"},
                {"networkConfig", new JSONArray(), "networkConfig is null or empty"},
                {"networkConfig.0", JSONObject.NULL, "networkConfig is null"},
                {"networkConfig.0.appId", "", "appId is null or empty"},
                {"networkConfig.0.requestNetwork", "", "requestNetwork is null or empty"},
                {"placementDefaultConf.main_banner", "plan_x", "plan_x is not in PlanList"},
                {"networkConfig.0.requestNetwork", "pangle", "applovinmax is not contains"},
        };
        for (Object[] c : cases) {
            assertAdConfigFails(with(ok, (String) c[0], c[1]), (String) c[2]);
        }
        // A null JSON string must end in the adConfig is null message.
        assertAdConfigFails(null, "adConfig is null");
    }

    @Test
    public void algorithmConfigRulesFailWithTheirMessages() throws Exception {
        // Swapping the quotes turns ALGORITHM into valid JSON.
        String ok = ALGORITHM.replace('\'', '"');
        // its units' networks are not checked against networkConfig
        ConfigValidator.validateAlgorithmConfig(AlgorithmAdConfig.getFromJson(ok));
        // Unlike the ad config rows, these have no groupName, priority, price or cross-reference
        // cases.
        Object[][] cases = {
                {"placements", new JSONArray(), "placements is null or empty"},
                {"placements.0.plan", null, "plan is null"},
                {"placements.0.plan.placementName", "", "placementName is null or empty"},
                {"placements.0.plan.placementType", "", "placementType is null or empty"},
                {"placements.0.plan.optionAdUnits", new JSONArray(), "optionAdUnits is null or empty"},
                {"placements.0.plan.optionAdUnits.0", JSONObject.NULL, "optionAdUnit is null"},
                {"placements.0.plan.optionAdUnits.0.adType", "", "adType is null or empty"},
                {"placements.0.plan.optionAdUnits.0.adUnitId", "", "adUnitId is null or empty"},
                {"placements.0.plan.optionAdUnits.0.idType", "", "idType is null or empty"},
                {"placements.0.plan.optionAdUnits.0.requestNetwork", "", "requestNetwork is null or empty"},
                {"networkConfig", new JSONArray(), "networkConfig is null or empty"},
                {"networkConfig.0", JSONObject.NULL, "networkConfig is null"},
                {"networkConfig.0.appId", "", "appId is null or empty"},
                {"networkConfig.0.requestNetwork", "", "requestNetwork is null or empty"},
        };
        for (Object[] c : cases) {
            assertAlgorithmFails(with(ok, (String) c[0], c[1]), (String) c[2]);
        }
        // A null JSON string must end in the algorithmAdConfig is null message.
        assertAlgorithmFails(null, "algorithmAdConfig is null");
    }

    @Test
    public void missingStrategyIsAPlacementWithoutAResult() throws Exception {
        AdConfig adConfig = AdConfig.getFromJson(asset());
        Map<String, AdConfigResult.StrategyResult> strategys = new HashMap<>();
        // extra is not a placement in the config, and main_reward is left out, so the map is
        // incomplete.
        for (String placement : new String[]{"main_banner", "main_inter", "extra"}) {
            strategys.put(placement, new AdConfigResult.StrategyResult());
        }
        // A null map counts as missing a strategy.
        assertTrue(ConfigValidator.hasMissingStrategy(adConfig, null));
        assertTrue(ConfigValidator.hasMissingStrategy(adConfig, strategys));
        strategys.put("main_reward", new AdConfigResult.StrategyResult());
        // Adding main_reward completes the map, and the extra key does not make it fail.
        assertFalse(ConfigValidator.hasMissingStrategy(adConfig, strategys));
    }
}
