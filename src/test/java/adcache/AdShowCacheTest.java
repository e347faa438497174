/*
 * Drives AdShowCache through fill, show and click calls and reads the records back through
 * getLatestEvents for CONFIG_TYPE_ALL, which holds one JSON array per ad type name. Saves are
 * posted to ThreadUtils' single worker thread, so most reads go through latest, which first waits
 * for a marker task on that thread. Stored history is written straight through AdRecordStorage
 * with store before the cache is built. newCache calls the declared no-argument constructor by
 * reflection, so each test gets its own instance that reads the same preferences file.
 */
package adcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.lang.reflect.Constructor;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ad.stats.AdIdHelper;
import ad.stats.AdUnit;
import ads.remote.AlgorithmConfigLoader.ConfigType;
import storage.AdRecordStorage;

/**
 * Fill, show and click records of AdShowCache, their storage and the read-time trim. Each test
 * uses a fresh cache, as after a restart of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AdShowCacheTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static AdShowCache newCache() throws Exception {
        // setAccessible lets the test call the constructor even when it is not public.
        Constructor<AdShowCache> c = AdShowCache.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private static AdUnit unit(String id, AdType type) {
        // Every unit is on APPLOVINMAX, with the placement name "place_" plus its id.
        AdUnit unit = new AdUnit();
        unit.setAdUnitId(id);
        unit.setAdType(type);
        unit.setPlatform(Platform.APPLOVINMAX);
        unit.setPlacementName("place_" + id);
        return unit;
    }

    /** Waits until tasks already posted to the single worker thread (the saves) have run. */
    private static void drainWorker() throws InterruptedException {
        // The worker runs tasks one at a time in order, so countDown runs only after every earlier
        // save; a save that takes more than 5 seconds fails the test.
        CountDownLatch latch = new CountDownLatch(1);
        ThreadUtils.runOnSingleThread(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    /** Reads after the queued saves have run, so that the stored records are all there. */
    private static JSONArray latest(AdShowCache cache, AdType type) throws InterruptedException {
        drainWorker();
        return cache.getLatestEvents(ConfigType.CONFIG_TYPE_ALL).optJSONArray(type.getName());
    }

    @Test
    public void fillThenShowMakesOneRecordWithFillDataAndShowWithoutFillStillRecords() throws Exception {
        AdShowCache cache = newCache();
        cache.init(app);
        AdUnit filled = unit("fill_then_show", AdType.INTERSTITIAL);
        // The secId is read before the fill; the record paired with that fill must keep this
        // value.
        String fillSecId = AdIdHelper.getInstance().getCurrentSecId();
        cache.onFilled(filled);
        // Another placement's show in between makes its secId the current one.
        cache.onShown(unit("other", AdType.REWARDED));
        cache.onShown(filled);
        cache.onShown(unit("never_filled", AdType.INTERSTITIAL));

        JSONArray records = latest(cache, AdType.INTERSTITIAL);
        // Two records: the filled unit that was then shown, and never_filled, which was shown
        // without a fill.
        assertEquals(2, records.length());
        JSONObject paired = records.getJSONObject(0);
        assertEquals("fill_then_show", paired.getString("adUnitId"));
        assertEquals(fillSecId, paired.getString("secId"));
        assertEquals(Platform.APPLOVINMAX.getName(), paired.getString("primaryNetwork"));
        assertTrue(paired.getLong("ts") > 0);
        JSONObject unpaired = records.getJSONObject(1);
        assertEquals("never_filled", unpaired.getString("adUnitId"));
        // Each record gets its own adShowId, which is never empty.
        assertFalse(paired.getString("adShowId").isEmpty());
        assertNotEquals(fillSecId, unpaired.getString("secId"));
        assertNotEquals(paired.getString("adShowId"), unpaired.getString("adShowId"));
    }

    @Test
    public void showNotSavedYetSurvivesTheFirstRead() throws Exception {
        // A record saved 1 second ago, before the cache exists, so it must be loaded from storage.
        store(new AdRecordStorage(app), AdType.INTERSTITIAL, "earlier", System.currentTimeMillis() - 1000);
        AdShowCache cache = newCache();
        cache.init(app);
        CountDownLatch saving = new CountDownLatch(1);
        // This task holds the worker thread, so the save for "unsaved" is still queued while the
        // read runs; the read must still include that pending show after the stored one.
        ThreadUtils.runOnSingleThread(() -> {
            try {
                saving.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        cache.onShown(unit("unsaved", AdType.INTERSTITIAL));

        JSONArray records = cache.getLatestEvents(ConfigType.CONFIG_TYPE_ALL).optJSONArray(AdType.INTERSTITIAL.getName());
        // The worker is released only after the read, so the read could not have seen a finished
        // save.
        saving.countDown();
        assertEquals(2, records.length());
        assertEquals("earlier", records.getJSONObject(0).getString("adShowId"));
        assertEquals("unsaved", records.getJSONObject(1).getString("adUnitId"));
        // Lets the queued save finish so it does not run into the next test.
        drainWorker();
    }

    @Test
    public void clickMarksOnlyTheNewestRecord() throws Exception {
        AdShowCache cache = newCache();
        cache.init(app);
        cache.onShown(unit("first", AdType.REWARDED));
        cache.onShown(unit("second", AdType.REWARDED));
        cache.onClicked(unit("second", AdType.REWARDED));

        JSONArray records = latest(cache, AdType.REWARDED);
        assertEquals("first", records.getJSONObject(0).getString("adUnitId"));
        // Clicking "second" marks only the newest record, not the earlier "first".
        assertFalse(records.getJSONObject(0).getBoolean("clicked"));
        assertTrue(records.getJSONObject(1).getBoolean("clicked"));
    }

    @Test
    public void savedRecordsComeBackAfterANewLoad() throws Exception {
        AdShowCache before = newCache();
        before.init(app);
        before.onShown(unit("kept", AdType.BANNER));
        String showId = latest(before, AdType.BANNER).getJSONObject(0).getString("adShowId");

        // As the algorithm config request reads it: no init, the cache takes the app from AppStatus.
        AppStatus.getInstance().init(app);
        AdShowCache after = newCache();
        // A new instance returns the record saved by the earlier one, with the same adShowId.
        JSONArray records = latest(after, AdType.BANNER);
        assertEquals(1, records.length());
        assertEquals(showId, records.getJSONObject(0).getString("adShowId"));
    }

    @Test
    public void oldAndSurplusRecordsAreDroppedOnRead() throws Exception {
        AdRecordStorage storage = new AdRecordStorage(app);
        long now = System.currentTimeMillis();
        // 60 interstitial records, 1 second apart; recent0 is the newest.
        for (int i = 0; i < 60; i++) {
            store(storage, AdType.INTERSTITIAL, "recent" + i, now - i * 1000L);
        }
        // One record is 37 hours old and one 35 hours old; only the 35-hour one passes the age
        // limit applied on read.
        store(storage, AdType.REWARDED, "old", now - 37 * 3600000L);
        store(storage, AdType.REWARDED, "fresh", now - 35 * 3600000L);

        AdShowCache cache = newCache();
        cache.init(app);
        JSONArray interstitials = latest(cache, AdType.INTERSTITIAL);
        // Only the 50 newest interstitials are kept.
        assertEquals(50, interstitials.length());
        // Oldest first: the 10 oldest (recent50..recent59) are gone.
        assertEquals("recent49", interstitials.getJSONObject(0).getString("adShowId"));
        assertEquals("recent0", interstitials.getJSONObject(49).getString("adShowId"));
        JSONArray rewarded = latest(cache, AdType.REWARDED);
        assertEquals(1, rewarded.length());
        assertEquals("fresh", rewarded.getJSONObject(0).getString("adShowId"));
    }

    private static void store(AdRecordStorage storage, AdType type, String showId, long ts) {
        AdShowRecord record = new AdShowRecord();
        record.setAdShowId(showId);
        record.setAdUnitId("u");
        record.setTimestamp(ts);
        // Stored as the storage expects: the record's JSON text, its show id as the adShowId, and
        // "false" as the clicked value.
        storage.save(type.getName(), AdShowRecordJson.toJson(record).toString(), showId, "false");
    }
}
