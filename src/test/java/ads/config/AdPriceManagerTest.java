/*
 * Checks AdPriceManager against prices served by StandInAdServer for the units that DataRepository
 * holds. setUp initialises both managers with one SdkConfig, loads the config through
 * onAppEnterFront and hands the result to DataRepository, so requestPrices has units to ask about.
 * requestPrices works on a worker thread and posts back to the main looper. drain waits for the
 * worker and then idles the looper. applyPricesToUnits is a separate later step that copies the
 * fetched prices onto the units. Errors go to the callback given to requestPrices. With the
 * algorithm config type, no price request reaches the server.
 */
package ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import ad.stats.DataRepository;

import ads.remote.StandInAdServer;
import ads.sdk.SdkConfig;

import app.util.FileUtils;

import com.minovex.adsdk.common.util.ConfigTypeUtils;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.model.AdConfigResult;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * requestPrices asks the price server for the repository's units, except for the algorithm
 * config type; applyPricesToUnits sets their ecpm.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPriceManagerTest {

    private static final String ASSET = "ad_config_default.json";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInAdServer.start();
        SdkConfig sdkConfig = new SdkConfig(app, "price_demo", ASSET);
        AdConfigManager.getInstance().init(sdkConfig);
        AdPriceManager.getInstance().init(sdkConfig);
        // The repository's units come from the loaded config, and they are what the price request
        // asks about.
        DataRepository.getInstance().load(load());
    }

    private static AdConfigResult load() throws InterruptedException {
        CountDownLatch loaded = new CountDownLatch(1);
        AtomicReference<AdConfigResult> result = new AtomicReference<>();
        AdConfigManager.getInstance().onAppEnterFront(new AdConfigManager.ConfigCallback() {
            @Override
            public void onSuccess(AdConfigResult loadedResult) {
                result.set(loadedResult);
                loaded.countDown();
            }

            @Override
            public void onError(Throwable e) {
                // onError only releases the latch, so load returns null in that case.
                loaded.countDown();
            }
        });
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    private static void refuseConnections() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            // Port 0 gives a free port, and closing the socket straight away leaves that port
            // refusing connections.
            System.setProperty(StandInAdServer.PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    /** Points the loaders back at the stand-in server after a test that pointed them elsewhere. */
    @After
    public void tearDown() throws Exception {
        StandInAdServer.start();
    }

    /** Waits for the worker thread, then runs what it posted to the main thread. */
    private static void drain() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        // This task runs after the price request already queued on the same single thread.
        ThreadUtils.runOnSingleThread(drained::countDown);
        assertTrue(drained.await(20, TimeUnit.SECONDS));
        // Idling the main looper runs the tasks the worker posted there before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pricesFromTheServerReachTheUnits() throws Exception {
        StandInAdServer.putPrice("inter_unit_1", 4.2);
        StandInAdServer.putPrice("reward_unit_1", 6.5);
        // This unit is absent from the config. The assertions read only configured units.
        StandInAdServer.putPrice("unit_not_in_config", 9.0);

        // Any error fails the test directly from the callback.
        AdPriceManager.getInstance().requestPrices(e -> { throw new AssertionError(e); });
        drain();
        // The fetched prices are copied onto the units in this separate step.
        AdPriceManager.getInstance().applyPricesToUnits(DataRepository.getInstance().getAllAdUnits());

        assertEquals(4.2, DataRepository.getInstance().getAdUnit("inter_unit_1").getEcpm(), 0);
        assertEquals(6.5, DataRepository.getInstance().getAdUnit("reward_unit_1").getEcpm(), 0);
        // The server gave banner_unit_1 no price, so its ecpm stays 0.
        assertEquals(0, DataRepository.getInstance().getAdUnit("banner_unit_1").getEcpm(), 0);
    }

    @Test
    public void refusedPriceServerReachesTheCallback() throws Exception {
        refuseConnections();
        AtomicReference<Throwable> error = new AtomicReference<>();

        AdPriceManager.getInstance().requestPrices(error::set);
        drain();

        // The refused connection reaches the callback as the ConnectException itself.
        assertTrue(String.valueOf(error.get()), error.get() instanceof ConnectException);
    }

    @Test
    public void algorithmConfigTypeAsksForNoPrices() throws Exception {
        // a saved config that puts this user in the algorithm flow domain
        String asset = FileUtils.readAsset(app, ASSET);
        File local = new File(app.getFilesDir(), "acme_ad_config/v6.0/ad_config.json");
        local.getParentFile().mkdirs();
        // Version 4 beats the asset's 3, and the algorithm flow domain makes the load use the
        // algorithm server's reply.
        Files.write(local.toPath(), asset.replace("\"versionCode\": 3", "\"versionCode\": 4")
                .replace("\"domain_id\": \"normal\"", "\"domain_id\": \"algorithm\"").getBytes(StandardCharsets.UTF_8));
        StandInAdServer.putAlgorithmConfig("all", "{\"placements\": [{\"planId\": \"algo_1\", \"plan\": {\"planId\": \"algo_1\","
                + " \"placementName\": \"main_inter\", \"placementType\": \"interstitial\", \"optionAdUnits\":"
                + " [{\"adUnitId\": \"inter_unit_1\", \"adType\": \"interstitial\", \"requestNetwork\": \"applovinmax\","
                + " \"idType\": \"normal\"}]}}], \"networkConfig\": [{\"requestNetwork\": \"applovinmax\", \"appId\": \"k\"}]}");
        load();
        assertTrue(ConfigTypeUtils.isAlgorithmType());
        // Connections are refused only after the load, so any price request would end with a
        // ConnectException at the callback.
        refuseConnections();
        AtomicReference<Throwable> error = new AtomicReference<>();

        AdPriceManager.getInstance().requestPrices(error::set);
        drain();

        // No error arrives, which shows that no price request was made for the algorithm config
        // type.
        assertNull(error.get());
    }
}
