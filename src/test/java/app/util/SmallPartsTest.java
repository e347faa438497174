/*
 * Exercises small kit helpers against Robolectric's application context. PreferencesManager caches
 * one store per file name; after removeStore it opens a new one that still sees the saved values.
 * SharedPrefsHelper drops writes and returns defaults when given a null context. FileUtils reads
 * back what it wrote and returns an empty string for a missing file or asset. The other tests
 * check ConfigError codes per exception type, AdRevenueData defaults and validity, AudioAdDisplay
 * emptiness, enum labels, the SIM country fallback, day counting and the FullScreenIntentManager
 * provider hook.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.minovex.adsdk.common.AudioAdDisplay;
import com.minovex.push.normalfloat.FullScreenIntentManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.remote.ConfigError;
import app.enums.DeviceType;
import app.enums.PriorityLevel;
import app.enums.QualityLevel;
import app.store.PreferencesManager;
import storage.prefs.SharedPrefsHelper;
import usertag.AdRevenueData;

/** The small parts as the kit uses them. */
@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesKeepValues() throws IOException {
        PreferencesManager manager = PreferencesManager.getInstance();
        PreferencesManager.PreferenceStore store = manager.getDefaultStore(context);
        store.putLong("n", 7);
        store.putString("s", "x");
        // The default store is the one named grt_sdk_sp_file, so both lookups return the same
        // cached instance.
        assertSame(store, manager.getStore(context, "grt_sdk_sp_file"));
        manager.removeStore("grt_sdk_sp_file");
        PreferencesManager.PreferenceStore again = manager.getDefaultStore(context);
        assertNotSame(store, again);
        assertEquals(7, again.getLong("n", 0));
        assertEquals("x", again.getString("s", null));

        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        prefs.putBoolean(context, "f", "b", true);
        prefs.putLong(context, "f", "l", 5);
        // A null context drops the write, so the later read with a real context returns its
        // default.
        prefs.putString(null, "f", "s", "dropped");
        assertTrue(prefs.getBoolean(context, "f", "b", false));
        assertEquals(5, prefs.getLong(context, "f", "l", 0));
        assertNull(prefs.getString(context, "f", "s", null));
        assertEquals("def", prefs.getString(null, "f", "b", "def"));

        File file = new File(context.getFilesDir(), "config.json");
        FileUtils.writeFile(file, "{\"a\":1}");
        assertEquals("{\"a\":1}", FileUtils.readFile(file));
        // A two-byte character across the 1024-byte read boundary comes back whole.
        String text = new String(new char[1023]).replace('\0', 'a') + "\u00e9";
        FileUtils.writeFile(file, text);
        assertEquals(text, FileUtils.readFile(file));
        assertEquals("", FileUtils.readFile(new File(context.getFilesDir(), "none")));
        assertEquals("", FileUtils.readAsset(context, "none.json"));
    }

    @Test
    public void valuesAndLabels() {
        // NotUpdatedException maps to code 3 and is flagged as not modified.
        // IllegalArgumentException shares code 1 with JSONException.
        assertEquals("3", ConfigError.fromThrowable(new ConfigError.NotUpdatedException("304")).getCode());
        assertTrue(ConfigError.fromThrowable(new ConfigError.NotUpdatedException("304")).isNotModified());
        assertEquals("0", ConfigError.fromThrowable(new IOException("io")).getCode());
        assertEquals("1", ConfigError.fromThrowable(new JSONException("json")).getCode());
        assertEquals("1", ConfigError.fromThrowable(new IllegalArgumentException()).getCode());
        assertEquals("2", ConfigError.fromThrowable(new IllegalStateException()).getCode());

        AdRevenueData revenue = new AdRevenueData();
        assertEquals("void", revenue.getAdType());
        revenue.setAdType("Interstitial");
        // An interstitial with no revenue is not valid; a revenue of 0.01 makes it valid.
        assertFalse(revenue.isValidInterstitial());
        revenue.setRevenue(0.01);
        assertTrue(revenue.isValidInterstitial());

        assertTrue(AudioAdDisplay.getDefault().isEmpty());
        assertFalse(new AudioAdDisplay(0, 0, 1, AudioAdDisplay.AudioAdPosition.TOP_RIGHT).isEmpty());

        assertEquals("ultra_high", QualityLevel.ULTRA_HIGH.getLabel());
        assertEquals("medium", PriorityLevel.MEDIUM.getLabel());
        assertEquals("tablet", DeviceType.TABLET.getLabel());
    }

    @Test
    public void deviceTimeAndFullScreenIntent() {
        // With no SIM country set, the country of the default locale is returned.
        assertEquals(Locale.getDefault().getCountry(), DeviceUtils2.getSimCountry(context));
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        assertEquals("fr", DeviceUtils2.getSimCountry(context));
        assertFalse(DeviceUtils2.isReleaseBuild(null));

        long day = 24 * 60 * 60 * 1000L;
        // daysSince counts whole days back from now: the current time gives 0, and a time 2 days
        // earlier gives 2.
        assertEquals(0, TimeUtils.daysSince(System.currentTimeMillis()));
        assertEquals(2, TimeUtils.daysSince(System.currentTimeMillis() - 2 * day));

        FullScreenIntentManager manager = FullScreenIntentManager.get();
        // With no provider set, the manager returns an intent with no action.
        assertNull(manager.getIntent(context, new Intent(), null).getAction());
        Intent full = new Intent("full");
        manager.setIntentProvider((ctx, source, notification) -> full);
        assertSame(full, manager.getIntent(context, new Intent(), null));
        // Clearing the provider keeps this singleton's setting out of other tests.
        manager.setIntentProvider(null);
    }
}
