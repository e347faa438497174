/*
 * Checks NativeUtils calls whose results reach Unity as NativeUtilsMonoBehaviour.Callback
 * messages. Each message carries a JSON object with the request id, the method name and the
 * content. lastCallback idles the main looper, then parses the newest such message from ShadowLog.
 * The user agent comes from the WebView settings default. The review flow answers 0 on success, 1
 * when the review request fails and 2 when there is no current activity. The device country is the
 * SIM country when one is set, otherwise the default locale's country.
 */
package com.drarania.unity.nativeutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebSettings;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest {

    /** Points the real factory at the AAR's FakeReviewManager, whose review flow succeeds. */
    @Implements(ReviewManagerFactory.class)
    public static class ShadowFakeReviewManagerFactory {
        /**
         * Robolectric uses this in place of ReviewManagerFactory.create in tests that list this
         * shadow, and it returns the fake manager from the review testing library.
         */
        @Implementation
        protected static ReviewManager create(Context context) {
            return new FakeReviewManager(context);
        }
    }

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The last message's JSON, after running what was posted to the main thread. */
    private static JSONObject lastCallback() throws Exception {
        // Results may be posted to the main thread, so the looper runs them before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        String msg = logs.get(logs.size() - 1).msg;
        String prefix = "NativeUtilsMonoBehaviour.Callback(";
        // Comparing the prefix with assertEquals shows the unexpected message when a check fails.
        assertEquals(prefix, msg.substring(0, prefix.length()));
        return new JSONObject(msg.substring(prefix.length(), msg.length() - 1));
    }

    @Test
    public void getWebViewUASendsIdAndUserAgent() throws Exception {
        ShadowWebSettings.setDefaultUserAgent("TestAgent/1.0");
        // 7 is only a request id, echoed back in the callback JSON.
        NativeUtils.getWebViewUA(7);

        JSONObject json = lastCallback();
        assertEquals(7, json.getInt("NativeUtils_id"));
        assertEquals("OnGetWebViewUserAgent", json.getString("NativeUtils_method"));
        assertEquals("TestAgent/1.0", json.getString("NativeUtils_content"));
    }

    /**
     * Shadows apply only to instrumented classes, so the review package is listed for the factory
     * shadow to take effect.
     */
    @Test
    @Config(shadows = ShadowFakeReviewManagerFactory.class, instrumentedPackages = "com.google.android.play.core.review")
    public void showRateActivityAnswersZeroAfterTheLaunchFlow() throws Exception {
        NativeUtils.showRateActivity(3);

        JSONObject json = lastCallback();
        assertEquals(3, json.getInt("NativeUtils_id"));
        assertEquals("OnReviewComplete", json.getString("NativeUtils_method"));
        assertEquals("0", json.getString("NativeUtils_content"));
    }

    @Test
    public void showRateActivityAnswersOneOnFailedRequestAndTwoOnException() throws Exception {
        // No Play Store here, so the real review manager's request fails.
        NativeUtils.showRateActivity(4);
        assertEquals("1", lastCallback().getString("NativeUtils_content"));

        // With no current activity the call fails, and the failure is answered with 2 under the
        // same id.
        UnityPlayer.currentActivity = null;
        NativeUtils.showRateActivity(5);
        JSONObject json = lastCallback();
        assertEquals(5, json.getInt("NativeUtils_id"));
        assertEquals("2", json.getString("NativeUtils_content"));
    }

    @Test
    public void deviceCountryIsTheSimsElseTheLocalesUpperCased() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("fr", "ca"));
            // No SIM country is set yet, so the locale's country is used.
            assertEquals("CA", NativeUtils.getDeviceCountry());

            TelephonyManager telephony = UnityPlayer.currentActivity.getSystemService(TelephonyManager.class);
            shadowOf(telephony).setSimCountryIso("us");
            // Once a SIM country is set it takes precedence and comes back as stored, in lower
            // case.
            assertEquals("us", NativeUtils.getDeviceCountry());
        } finally {
            // The default locale is shared by the whole JVM, so it is put back for later tests.
            Locale.setDefault(before);
        }
    }
}
