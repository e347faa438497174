/*
 * Checks which config AdConfigManager passes to onAppEnterFront after init, given a bundled asset
 * and a saved file in the app's files directory. Each test starts with no saved file and writes an
 * edited copy of the asset with saveLocal. It then calls load, which blocks until the callback
 * fires and rethrows any error. In these tests the saved file wins when its versionCode is equal
 * or higher and its AB result is not empty. An algorithm flow domain makes the loader ask the
 * server named by the StandInAdServer property, and a refused connection falls back to the local
 * result.
 */
package ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ads.remote.StandInAdServer;
import ads.sdk.SdkConfig;

import app.util.FileUtils;

import com.minovex.adsdk.common.util.ConfigTypeUtils;
import com.minovex.adsdk.core.config.model.AdConfigResult;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.AppVersionUtils;

/**
 * AdConfigManager.init then onAppEnterFront gives the result from the bundled asset or the
 * saved file, with the AB result or the defaults, or from the algorithm server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigLoadTest {

    private static final String ASSET = "ad_config_default.json";
    private final Application app = RuntimeEnvironment.getApplication();
    private String asset;

    @Before
    public void setUp() throws Exception {
        // The asset text is kept so that saveLocal can write edited copies of it.
        asset = FileUtils.readAsset(app, ASSET);
        // Deleting a file left by an earlier test means init and the first load see only the
        // asset.
        localFile().delete();
        AdConfigManager.getInstance().init(new SdkConfig(app, "demo", ASSET));
    }

    private File localFile() {
        // The saved-config path that these tests write to directly.
        return new File(app.getFilesDir(), "acme_ad_config/v6.0/ad_config.json");
    }

    /** Saves the asset as the local file with another versionCode and app id. */
    private void saveLocal(int versionCode, String from, String to) throws Exception {
        localFile().getParentFile().mkdirs();
        // These are plain text replacements, so they match only the asset's exact spacing, such as
        // "versionCode": 3. The app id becomes local-key so that a result shows which source it
        // came from. Passing empty from and to leaves the rest unchanged.
        Files.write(localFile().toPath(), asset.replace("\"versionCode\": 3", "\"versionCode\": " + versionCode)
                .replace("max-sdk-key", "local-key").replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private static AdConfigResult load() throws Throwable {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> out = new AtomicReference<>();
        AdConfigManager.getInstance().onAppEnterFront(new AdConfigManager.ConfigCallback() {
            @Override
            public void onSuccess(AdConfigResult result) {
                out.set(result);
                done.countDown();
            }

            @Override
            public void onError(Throwable e) {
                out.set(e);
                done.countDown();
            }
        });
        // Waiting is capped at 20 seconds, so a callback that never fires fails the test here
        // instead of hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        if (out.get() instanceof Throwable) {
            // An error passed to onError is rethrown, so the test fails with that cause.
            throw (Throwable) out.get();
        }
        return (AdConfigResult) out.get();
    }

    private static String appId(AdConfigResult result) {
        // The first network entry's app id shows whether the asset (max-sdk-key) or the saved file
        // (local-key) supplied the result.
        return result.getNetworkConfig().get(0).getAppId();
    }

    @Test
    public void defaultAssetAgainstNewerEqualAndOlderSavedFile() throws Throwable {
        AdConfigResult result = load();
        assertEquals(3, result.getVersionCode());
        assertEquals("max-sdk-key", appId(result));
        assertTrue(result.getAllStrategyInfo().contains("st_inter_1"));
        assertEquals("normal", result.getFlowDomainData().get("mo_flow_domain"));
        assertEquals(3, AppVersionUtils.getVersionCode());
        // With no saved file, the asset supplies version 3 and the config type is TYPE_LOCAL.
        assertEquals(ConfigTypeUtils.TYPE_LOCAL, AdConfigManager.getInstance().getVersion());

        // A saved versionCode of 4 beats the asset's 3, and the app version read back follows it
        // to 4.
        saveLocal(4, "", "");
        result = load();
        assertEquals(4, result.getVersionCode());
        assertEquals("local-key", appId(result));
        assertEquals(4, AppVersionUtils.getVersionCode());

        // An equal versionCode still picks the saved file.
        saveLocal(3, "", "");
        assertEquals("local-key", appId(load()));

        // An older saved file, version 2, is passed over for the asset.
        saveLocal(2, "", "");
        result = load();
        assertEquals(3, result.getVersionCode());
        assertEquals("max-sdk-key", appId(result));
    }

    @Test
    public void abValueNamingNoPlanFallsBackToTheDefaultPlan() throws Throwable {
        // This points the AB values at plan names that do not exist. The saved file is still used,
        // and main_inter gets its default plan plan_inter_a.
        saveLocal(4, "\"value\": \"plan_inter_", "\"value\": \"plan_gone_");

        AdConfigResult result = load();

        assertEquals("local-key", appId(result));
        assertTrue(result.getAllPlan().contains("main_inter:plan_inter_a"));
        assertEquals("main_banner,main_inter,main_reward", result.getAllBackupPlacement());
    }

    @Test
    public void localAbResultEmptyUsesTheAsset() throws Throwable {
        // the saved config's only strategy runs in a domain this user is not in
        saveLocal(4, "\"domain_id\": \"normal\",\n        \"buckets\"", "\"domain_id\": \"other\",\n        \"buckets\"");

        AdConfigResult result = load();

        // When the AB result is empty, the newer saved file is dropped and the asset's versionCode
        // 3 comes back.
        assertEquals(3, result.getVersionCode());
        assertEquals("max-sdk-key", appId(result));
    }

    @Test
    public void algorithmFlowDomainGivesTheServersResultElseFallsBack() throws Throwable {
        // The server's reply has one placement, main_inter with plan algo_1, and app id algo-key,
        // so a result taken from it is easy to tell apart from the local config.
        String algorithm = "{\"placements\": [{\"planId\": \"algo_1\", \"plan\": {\"planId\": \"algo_1\","
                + " \"placementName\": \"main_inter\", \"placementType\": \"interstitial\", \"optionAdUnits\":"
                + " [{\"adUnitId\": \"algo_unit\", \"adType\": \"interstitial\", \"requestNetwork\": \"applovinmax\","
                + " \"idType\": \"normal\"}]}}],"
                + " \"networkConfig\": [{\"requestNetwork\": \"applovinmax\", \"appId\": \"algo-key\"}]}";
        // Moving the saved config's flow domain to algorithm makes the load ask the algorithm
        // server.
        saveLocal(4, "\"domain_id\": \"normal\"", "\"domain_id\": \"algorithm\"");

        // a refused algorithm server: the local processor gives the result
        try (ServerSocket socket = new ServerSocket(0)) {
            // Binding port 0 takes a free port, and closing the socket at once leaves nothing
            // listening there, so connections to that address are refused.
            System.setProperty(StandInAdServer.PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        }
        AdConfigResult result = load();
        assertEquals("local-key", appId(result));
        // On this fallback the config type is not set to algorithm.
        assertFalse(ConfigTypeUtils.isAlgorithmType());

        // The server started here serves the algorithm config stored under all.
        StandInAdServer.start();
        StandInAdServer.putAlgorithmConfig("all", algorithm);
        result = load();

        assertEquals("algo-key", appId(result));
        // The plan list holds only the server's placement, while the versionCode 4 comes from the
        // saved file.
        assertEquals("main_inter:algo_1", result.getAllPlan());
        assertEquals("algorithm", result.getFlowDomainData().get("mo_flow_domain"));
        assertEquals(4, result.getVersionCode());
        assertTrue(ConfigTypeUtils.isAlgorithmType());
    }
}
