package ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import ad.stats.DataRepository;

import ads.remote.StandInAdServer;
import ads.sdk.SdkConfig;

import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.model.AdConfigResult;

import java.net.ConnectException;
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

/**
 * Job 9: requestPrices asks the price server for the repository's units; applyPricesToUnits sets
 * their ecpm.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPriceManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInAdServer.start();
        SdkConfig sdkConfig = new SdkConfig(app, "price_demo", "ad_config_default.json");
        AdConfigManager.getInstance().init(sdkConfig);
        AdPriceManager.getInstance().init(sdkConfig);
        CountDownLatch loaded = new CountDownLatch(1);
        AtomicReference<AdConfigResult> result = new AtomicReference<>();
        AdConfigManager.getInstance().onAppEnterFront(new AdConfigManager.ConfigCallback() {
            @Override
            public void onSuccess(AdConfigResult r) {
                result.set(r);
                loaded.countDown();
            }

            @Override
            public void onError(Throwable e) {
                loaded.countDown();
            }
        });
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        DataRepository.getInstance().load(result.get());
    }

    /** Points the loaders back at the stand-in server after a test that pointed them elsewhere. */
    @After
    public void tearDown() throws Exception {
        StandInAdServer.start();
    }

    /** Waits for the worker thread, then runs what it posted to the main thread. */
    private static void drain() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        ThreadUtils.runOnSingleThread(drained::countDown);
        assertTrue(drained.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pricesFromTheServerReachTheUnits() throws Exception {
        StandInAdServer.putPrice("inter_unit_1", 4.2);
        StandInAdServer.putPrice("reward_unit_1", 6.5);
        StandInAdServer.putPrice("unit_not_in_config", 9.0);

        AdPriceManager.getInstance().requestPrices(e -> { throw new AssertionError(e); });
        drain();
        AdPriceManager.getInstance().applyPricesToUnits(DataRepository.getInstance().getAllAdUnits());

        assertEquals(4.2, DataRepository.getInstance().getAdUnit("inter_unit_1").getEcpm(), 0);
        assertEquals(6.5, DataRepository.getInstance().getAdUnit("reward_unit_1").getEcpm(), 0);
        assertEquals(0, DataRepository.getInstance().getAdUnit("banner_unit_1").getEcpm(), 0);
    }

    @Test
    public void refusedPriceServerReachesTheCallback() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(StandInAdServer.PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        }
        AtomicReference<Throwable> error = new AtomicReference<>();

        AdPriceManager.getInstance().requestPrices(error::set);
        drain();

        assertTrue(String.valueOf(error.get()), error.get() instanceof ConnectException);
    }
}
