/*
 * Static helpers that Unity calls for device details, network state, the web user agent, a
 * fire-and-forget URL request and the in-app review flow. Getters return their values directly.
 * Methods that take a callback id reply later through SendMessage, which calls
 * NativeUtilsMonoBehaviour.Callback with a JSON object holding the id, the event name and a
 * content string, so Unity can match each reply to its request. Every method here that needs an
 * activity or context gets it from UnityPlayer.currentActivity.
 */
package com.drarania.unity.nativeutil;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.drarania.unity.nativeutil.internal.DeviceUtils;
import com.drarania.unity.nativeutil.internal.ExecutorUtils;
import com.drarania.unity.nativeutil.internal.NetworkUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class NativeUtils {

    /**
     * Flipped once by compareAndSet and never reset, so repeated or concurrent calls register the
     * network listener only once per process.
     */
    private static final AtomicBoolean hasRegNetWorkListener = new AtomicBoolean(false);

    /**
     * Packs the callback id, event name and content into one JSON string; for example, id 7 with
     * content "1" carries NativeUtils_id 7 and NativeUtils_content "1".
     */
    private static void SendMessage(String method, int callbackId, String content) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("NativeUtils_id", callbackId);
        map.put("NativeUtils_method", method);
        map.put("NativeUtils_content", content);
        UnityPlayer.UnitySendMessage("NativeUtilsMonoBehaviour", "Callback", new JSONObject(map).toString());
    }

    /**
     * Prefers the SIM country code, returned with its case unchanged, and falls back to the
     * upper-cased locale country; a SIM code "us" returns "us", while no SIM and locale en_GB
     * return "GB".
     */
    public static String getDeviceCountry() {
        try {
            Context activity = UnityPlayer.currentActivity;
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String simCode = telephonyManager.getSimCountryIso();
                if (!TextUtils.isEmpty(simCode)) {
                    return simCode;
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.toUpperCase();
    }

    public static String getDeviceId() {
        return DeviceUtils.getDeviceId(UnityPlayer.currentActivity);
    }

    public static String getDeviceLanguage() {
        // The language is upper-cased, so "en" becomes "EN".
        return Locale.getDefault().getLanguage().toUpperCase();
    }

    public static String getOsHardwareModel() {
        return DeviceUtils.getOsHardwareModel();
    }

    public static String getPrivateDataPath() {
        return UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
    }

    public static String getTimezone() {
        // Returns the zone ID, such as "Europe/London", not an offset.
        return TimeZone.getDefault().getID();
    }

    public static void registerNetworkListener() {
        // Only the caller that wins the compareAndSet schedules registration, and it runs on the
        // executor instead of the calling thread.
        if (hasRegNetWorkListener.compareAndSet(false, true)) {
            ExecutorUtils.runExecutorService(() -> NetworkUtils.registerNetworkListener(UnityPlayer.currentActivity.getApplicationContext()));
        }
    }

    public static String getNetworkStatus() {
        Activity activity = UnityPlayer.currentActivity;
        try {
            return NetworkUtils.getNetworkType(activity);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    private static void runOnUiThread(Runnable runnable) {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(runnable);
    }

    /**
     * The user agent is read on the UI thread, and the GET runs on the executor with that agent as
     * its header; the response is closed at once unread, and failures are only logged.
     */
    public static void requestURLWithUA(String url) {
        runOnUiThread(() -> {
            String webUA = getWebViewUA();
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", webUA);

            ExecutorUtils.runExecutorService(() -> {
                try {
                    NetworkUtils.doOkHttpGet(url, headers, null).close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        });
    }

    /**
     * Tries WebSettings.getDefaultUserAgent first; if it throws, a WebView is built and its
     * settings supply the agent string, and both callers run this on the UI thread.
     */
    private static String getWebViewUA() {
        Activity activity = UnityPlayer.currentActivity;
        try {
            return WebSettings.getDefaultUserAgent(activity);
        } catch (Throwable e) {
            e.printStackTrace();

            WebView webView = new WebView(activity);

            return webView.getSettings().getUserAgentString();
        }
    }

    /**
     * The callback id is echoed back with the agent under OnGetWebViewUserAgent.
     */
    public static void getWebViewUA(int callback) {
        runOnUiThread(() -> {
            String ua = getWebViewUA();
            SendMessage("OnGetWebViewUserAgent", callback, ua);
        });
    }

    /**
     * Replies on OnReviewComplete with "0" once the launch completes whether it succeeded or not,
     * "1" if the review request failed, and "2" if an exception is thrown while the flow is being
     * created or requested.
     */
    public static void showRateActivity(int callback) {
        try {
            Activity activity = UnityPlayer.currentActivity;
            ReviewManager manager = ReviewManagerFactory.create(activity);
            manager.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.i("Review", "request success...");
                    ReviewInfo reviewInfo = task.getResult();
                    // The launch uses the activity that is current when the request completes,
                    // which need not be the one captured at the start.
                    manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo).addOnCompleteListener(launchTask -> {
                        Log.i("Review", "launch result:" + launchTask.isSuccessful());
                        SendMessage("OnReviewComplete", callback, "0");
                    });
                } else {
                    Log.i("Review", "request failed...");
                    SendMessage("OnReviewComplete", callback, "1");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            SendMessage("OnReviewComplete", callback, "2");
        }
    }
}
