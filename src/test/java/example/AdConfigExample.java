/*
 * Runs as a JUnit test under Robolectric but asserts nothing; its output goes to standard output.
 * It waits up to 20 seconds for the config callback, then looks up each strategy's placement in
 * DataRepository.
 */
package example;

import android.app.Application;

import ad.stats.AdConfig2;
import ad.stats.AdUnit;
import ad.stats.DataRepository;

import ads.config.AdConfigManager;
import ads.sdk.SdkConfig;

import com.minovex.adsdk.core.config.model.AdConfigResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start: inits the ad SDK with the sample config asset, loads the config as the app does when it
 * comes to the front, hands the result to DataRepository and prints the placements with their
 * units.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigExample {

    @Test
    public void loadConfigAndPrintPlacements() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdConfigManager.getInstance().init(new SdkConfig(app, "demo", "ad_config_default.json"));

        // Both callbacks count the single latch down, so the await returns on success or on error.
        // The AtomicReference carries the result from whichever thread runs the callback.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<AdConfigResult> loaded = new AtomicReference<>();
        AdConfigManager.getInstance().onAppEnterFront(new AdConfigManager.ConfigCallback() {
            @Override
            public void onSuccess(AdConfigResult result) {
                loaded.set(result);
                done.countDown();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                done.countDown();
            }
        });
        // The result of await is ignored. After an error or a 20 second timeout, loaded is still
        // null and the getVersionCode call below throws NullPointerException, which ends the run.
        done.await(20, TimeUnit.SECONDS);
        AdConfigResult result = loaded.get();
        System.out.println("config versionCode " + result.getVersionCode() + ", flow domain "
                + result.getFlowDomainData() + ", plans " + result.getAllPlan());

        // The repository is loaded with the result before any getPlacement call. The type and
        // units printed below come from what the repository holds for each placement name, not
        // from the strategy object.
        DataRepository.getInstance().load(result);
        for (AdConfigResult.StrategyResult strategy : result.getStrategyResultList()) {
            String placement = strategy.getPlan().getPlacementName();
            AdConfig2 config = DataRepository.getInstance().getPlacement(placement);
            System.out.println("placement " + placement + " (" + config.getType() + ", plan " + strategy.getPlanId()
                    + ", strategy " + strategy.getStrategyId() + ")");
            for (AdUnit unit : config.getAdUnits()) {
                // Prints one line per unit, indented under its placement.
                System.out.println("  unit " + unit.getAdUnitId() + " on " + unit.getPlatform() + " as " + unit.getAdType());
            }
        }
    }
}
