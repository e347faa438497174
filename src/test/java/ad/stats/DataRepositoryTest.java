/*
 * Each test empties both repositories, gives SdkContextProvider the Robolectric application, and
 * then loads configs built by AdConfigs into the shared DataRepository. The first test follows a
 * load all the way to AdapterRepository's MAX adapter and the initialized AppLovin SDK. The second
 * test checks a unit id shared by two placements, and the third runs refreshConfig through its
 * three outcomes. Results are read back through getPlacement, getAdUnit and
 * getAdUnitIdsAndSegments.
 */
package ad.stats;

import static ad.stats.AdConfigs.MAX;
import static ad.stats.AdConfigs.config;
import static ad.stats.AdConfigs.plan;
import static ad.stats.AdConfigs.result;
import static ad.stats.AdConfigs.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import ads.adapter.AdapterRepository;
import ads.config.SdkContextProvider;

import com.applovin.mediation.MaxSegment;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.mediation.applovinmax.MaxAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DataRepository builds placements and units from a config result, AdapterRepository
 * creates and inits the MAX adapter with its params.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    /**
     * The singleton shared by all tests; the reset in setUp keeps the tests apart.
     */
    private final DataRepository repository = DataRepository.getInstance();

    @Before
    public void setUp() throws Exception {
        AdConfigs.resetRepositories();
        // Sets the context after the reset, so each test loads its config with the application in
        // place.
        SdkContextProvider.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        LogUtil.setShowLog(false);
    }

    /**
     * The placement's unit ids, in the order the placement holds them.
     */
    private static List<String> ids(AdConfig2 placement) {
        List<String> ids = new ArrayList<>();
        for (AdUnit adUnit : placement.getAdUnits()) {
            ids.add(adUnit.getAdUnitId());
        }
        return ids;
    }

    @Test
    public void loadKeepsMaxUnitsAndInitsMaxAdapterWithTheirIds() throws Exception {
        // A splash unit written by hand with price 2 and a segment of key 1 and values [2, 3].
        String splashUnit = "{'adUnitId':'s1','adType':'splash','requestNetwork':'applovinmax','groupName':'g',"
                + "'idType':'normal','priority':1,'price':2,'segment':{'key':1,'values':[2,3]}}";
        // Two networks are declared, MAX and pangle, and inter_main lists units on applovinmax,
        // pangle and an undeclared "nonet". The asserts below show that only the MAX units are
        // kept.
        repository.load(result(config(MAX + ",{'requestNetwork':'pangle','appId':'p'}",
                plan("p1", "inter_main", "interstitial",
                        unit("m1", "applovinmax") + "," + unit("x1", "pangle") + "," + unit("y1", "nonet"))
                        + "," + plan("p2", "splash_main", "splash", splashUnit)), "s1"));

        assertEquals(Collections.singletonList("m1"), ids(repository.getPlacement("inter_main")));
        assertEquals(Collections.singletonList("s1"), ids(repository.getPlacement("splash_main")));
        // The pangle unit is not kept, and although the network is declared, no pangle adapter is
        // created.
        assertNull(repository.getAdUnit("x1"));
        assertTrue(AdapterRepository.getInstance().getAdapter(Platform.APPLOVINMAX) instanceof MaxAdapter);
        assertNull(AdapterRepository.getInstance().getAdapter(Platform.PANGLE));

        // first holds the unit ids and second the segment pairs; only s1 has a segment, so there
        // is one pair, (1, [2, 3]).
        Pair<List<String>, List<Pair<Integer, List<Integer>>>> idsAndSegments =
                repository.getAdUnitIdsAndSegments(Platform.APPLOVINMAX);
        assertEquals(1, idsAndSegments.second.size());
        assertEquals(Arrays.asList(2, 3), idsAndSegments.second.get(0).second);
        // A unit's segment string is the key, a colon, and then the values joined by commas.
        assertEquals("1:2,3", repository.getAdUnit("s1").getSegment());

        // Init is posted to the main looper, so idling the looper lets it run before the SDK is
        // checked.
        AdapterRepository.getInstance().initCoreAdapters();
        shadowOf(Looper.getMainLooper()).idle();
        AppLovinSdk sdk = AppLovinSdk.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(sdk.isInitialized());
        // Sorted because the order in which the SDK returns the ids is not checked.
        List<String> allIds = new ArrayList<>(sdk.getSettings().getInitializationAdUnitIds());
        Collections.sort(allIds);
        assertEquals(Arrays.asList("m1", "s1"), allIds);
        // Only the splash unit s1 is listed under disable_b2b_ad_unit_ids; the interstitial unit
        // m1 is not.
        assertEquals("s1", sdk.getSettings().getExtraParameters().get("disable_b2b_ad_unit_ids"));
        // The network's appId is MAX's SDK key; each unit's segment reaches the SDK as a MaxSegment.
        AppLovinSdkInitializationConfiguration initConfig = sdk.getInitializationConfiguration();
        assertEquals("max-sdk-key", initConfig.getSdkKey());
        List<MaxSegment> segments = initConfig.getSegmentCollection().getSegments();
        assertEquals(1, segments.size());
        assertEquals(1, segments.get(0).getKey());
        assertEquals(Arrays.asList(2, 3), segments.get(0).getValues());
    }

    @Test
    public void duplicateUnitIdThrowsOnlyWhileLogsAreOn() throws Exception {
        // The same unit id, m1, appears in two placements.
        String config = config(MAX, plan("p1", "inter_main", "interstitial", unit("m1", "applovinmax"))
                + "," + plan("p2", "reward_main", "rewarded", unit("m1", "applovinmax")));

        repository.load(result(config, "s1"));
        // With logging off, both placements hold the same AdUnit object.
        assertSame(repository.getPlacement("inter_main").getAdUnits().get(0),
                repository.getPlacement("reward_main").getAdUnits().get(0));

        // Starts again from empty repositories, so the second load differs from the first only in
        // that logging is on.
        AdConfigs.resetRepositories();
        LogUtil.setShowLog(true);
        // With logging on, the same duplicate makes load throw.
        assertThrows(RuntimeException.class, () -> repository.load(result(config, "s1")));
    }

    @Test
    public void refreshConfigTakesSamePlanNewPlanAndLoadedPaths() throws Exception {
        String first = config(MAX, plan("p1", "inter_main", "interstitial", unit("m1", "applovinmax")));
        String second = config(MAX, plan("p2", "inter_main", "interstitial", unit("m2", "applovinmax"))
                + "," + plan("p3", "banner_new", "banner", unit("b1", "applovinmax")));
        repository.load(result(first, "s1"));
        // Kept so the next steps can check that refreshes change this same object and do not
        // replace it.
        AdConfig2 placement = repository.getPlacement("inter_main");

        // Same plan: only the units' AB ids change.
        assertFalse(repository.refreshConfig(result(first, "s2"), true));
        assertEquals("s2", repository.getAdUnit("m1").getStrategyId());
        // The placement keeps the strategy id from the first load, while its unit takes the new
        // one.
        assertEquals("s1", placement.getStrategyId());

        // New plan: the known placement takes the new units, a new placement is not added.
        assertTrue(repository.refreshConfig(result(second, "s3"), true));
        assertSame(placement, repository.getPlacement("inter_main"));
        assertEquals(Collections.singletonList("m2"), ids(placement));
        assertEquals("s3", placement.getStrategyId());
        // banner_new exists only in the new config, and a refresh does not add it.
        assertNull(repository.getPlacement("banner_new"));

        // Not loaded yet: the placement is updated even though the plan is the same.
        assertTrue(repository.refreshConfig(result(second, "s4"), false));
        assertEquals("s4", placement.getStrategyId());
    }
}
