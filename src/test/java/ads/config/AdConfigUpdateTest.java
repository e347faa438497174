/*
 * Runs updateAdConfig against StandInAdServer and checks both what it reports and what the next
 * onAppEnterFront loads. One call helper serves both methods. It waits for the callback and then
 * for the single worker thread, so the config-cost event queued by the call is in the log before
 * lastConfigCost reads it. One test follows a newer config from fetch to save to load and then to
 * a 304. The other points the server property at a closed port and checks the failure path.
 */
package ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ads.remote.ConfigError;
import ads.remote.StandInAdServer;
import ads.sdk.SdkConfig;

import app.util.FileUtils;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.model.AdConfigResult;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * updateAdConfig fetches through AdConfigLoader from the stand-in server, saves a newer
 * config for the next load, turns a 304 into code 3 and sends a config-cost event for each call.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigUpdateTest {

    private static final String ASSET = "ad_config_default.json";
    private final Application app = RuntimeEnvironment.getApplication();
    private String asset;

    @Before
    public void setUp() throws Exception {
        asset = FileUtils.readAsset(app, ASSET);
        // Removes any saved config, so the first load comes from the asset.
        new File(app.getFilesDir(), "acme_ad_config/v6.0/ad_config.json").delete();
        StandInAdServer.start();
        // update_demo is the key under which putConfig stores the config that this manager is
        // served.
        AdConfigManager.getInstance().init(new SdkConfig(app, "update_demo", ASSET));
    }

    /** Points the loaders back at the stand-in server after a test that pointed them elsewhere. */
    @After
    public void tearDown() throws Exception {
        StandInAdServer.start();
    }

    /** Runs the call, waits for its callback and for the events it queued; the error or the result. */
    private static Object call(boolean update) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> out = new AtomicReference<>();
        AdConfigManager.ConfigCallback callback = new AdConfigManager.ConfigCallback() {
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
        };
        if (update) {
            AdConfigManager.getInstance().updateAdConfig(callback);
        } else {
            AdConfigManager.getInstance().onAppEnterFront(callback);
        }
        assertTrue(done.await(20, TimeUnit.SECONDS));
        CountDownLatch drained = new CountDownLatch(1);
        // This task is queued behind whatever the call posted to the same single thread, so the
        // latch opens once those events have run.
        ThreadUtils.runOnSingleThread(drained::countDown);
        assertTrue(drained.await(20, TimeUnit.SECONDS));
        // A successful update passes null to onSuccess, so null here means success.
        return out.get();
    }

    private static String lastConfigCost() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AbCenterAnalyzeUtil.TAG)) {
            // Only the last matching entry is kept, so each assertion sees the event from the most
            // recent call.
            if (item.msg.startsWith("adsdk_get_config_cost ")) {
                last = item.msg;
            }
        }
        return last;
    }

    @Test
    public void newerConfigIsSavedAndThe304ReachesOnErrorAsCodeThree() throws Exception {
        StandInAdServer.putConfig("update_demo", asset.replace("\"versionCode\": 3", "\"versionCode\": 9"));
        AdConfigResult loaded = (AdConfigResult) call(false);
        // Putting a newer config on the server does not change this load, which still comes from
        // the asset.
        assertTrue(loaded.getVersionCode() < 9);

        // The update saves version 9 and reports success. Its event names operation as the source.
        assertNull(call(true));
        assertTrue(lastConfigCost(), lastConfigCost().contains(" config_source=operation "));
        assertTrue(lastConfigCost(), lastConfigCost().contains(" status=success "));
        // The saved version 9 now wins on the next load.
        assertEquals(9, ((AdConfigResult) call(false)).getVersionCode());

        // A second update gets a 304 from the server. It reaches onError with code 3, yet the
        // event still logs status=success.
        Throwable notModified = (Throwable) call(true);
        assertEquals("3", ConfigError.fromThrowable(notModified).getCode());
        assertTrue(lastConfigCost(), lastConfigCost().contains(" status=success "));
    }

    @Test
    public void refusedServerReachesOnErrorAsCodeZeroWithAFailedConfigCost() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            // Closing the socket it has just bound leaves that port refusing connections.
            System.setProperty(StandInAdServer.PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        }

        Throwable error = (Throwable) call(true);
        // A refused connection maps to code 0, and the event's fail_reason names the exception
        // class.
        assertEquals("0", ConfigError.fromThrowable(error).getCode());
        assertTrue(lastConfigCost(), lastConfigCost().contains(" status=fail "));
        assertTrue(lastConfigCost(), lastConfigCost().contains(" fail_reason=java.net.ConnectException"));
    }
}
