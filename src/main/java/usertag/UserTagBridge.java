/*
 * Connects the user-tagging algorithm to the ad event bus and the analytics library. init stores
 * the application context and registers fill and impression listeners that copy each ad event into
 * an AdRevenueData, with currency fixed to "USD", and pass it to the caller's listener. sendEvent
 * and setEventProperty forward algorithm output to analytics, writing a readable dump first when
 * debug logging is on. Every call into the other libraries catches Throwable, so a failure is
 * logged and does not reach the caller.
 */
package usertag;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.minovex.adsdk.common.AdGaid;

import java.util.Iterator;

import org.json.JSONObject;

import adevent.AdEventBus;
import analyticsevent.AnalyticsEvent;
import analytics.Analytics;
import logging.DebugLogger;

public class UserTagBridge {

    private static final String TAG = "UserTag_BridgeManager";
    /**
     * Set by init; getGaidState answers "no" until then.
     */
    private static Context appContext;

    /**
     * @return 是否能拿到gaid "yes" or "no"
     */
    public static String getGaidState() {
        // Catching Throwable also covers errors such as NoClassDefFoundError, which the log text
        // ties to the ad library being absent.
        try {
            if (appContext == null) return "no";
            String gaid = AdGaid.getInstance().getGaid(appContext);
            return TextUtils.isEmpty(gaid) ? "no" : "yes";
        } catch (Throwable throwable) {
            DebugLogger.log(TAG, "getGaid fail：no adsdk library");
        }
        return "no";
    }

    /**
     * Writes one line per parameter with its value and the value's simple class name, or "null";
     * nothing is formatted unless DebugLogger is enabled.
     */
    private static void logSendEvent(String name, Bundle params) {
        if (!DebugLogger.isEnabled()) return;
        StringBuilder sb = new StringBuilder();
        sb.append("sendEvent: ").append(name);
        sb.append("\n");
        for (String key : params.keySet()) {
            sb.append("[ ").append(key)
                    .append(" = ").append(params.get(key))
                    .append(" ]")
                    .append(" --> ")
                    .append(params.get(key) == null ? "null" : params.get(key).getClass().getSimpleName())
                    .append("\n");
        }

        DebugLogger.log(TAG, sb.toString());
    }

    /**
     * Expects a JSON object string and prints each value via optString in quotes; a parse failure
     * only prints the stack trace, and setEventProperty still forwards the string.
     */
    private static void logEventProperties(String name, String properties) {
        if (!DebugLogger.isEnabled()) return;
        try {
            DebugLogger.log(TAG, "setEventProperty：" + name);
            JSONObject jsonObject = new JSONObject(properties);
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            sb.append("{\n");
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String val = jsonObject.optString(key);
                sb.append("\"").append(key).append("\"")
                        .append(" : ")
                        .append("\"").append(val).append("\"")
                        .append("\n");
            }
            sb.append("}");
            DebugLogger.log(TAG, sb.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告填充时，把收益数据交给listener
     */
    private static void observeAdFill(AdEventListener listener) {
        try {
            // The inner catch keeps a failure on one event inside the listener; the outer one
            // covers failing to register with AdEventBus at all.
            AdEventBus.getInstance().addFillListener(adEvent -> {
                try {
                    AdRevenueData data = new AdRevenueData();
                    data.setRevenue(adEvent.getRevenue());
                    data.setCurrency("USD");
                    data.setNetwork(adEvent.getNetwork().getName());
                    data.setAdUnitId(adEvent.getAdUnitId());
                    data.setAdType(adEvent.getAdType().getName());
                    data.setPlacement(adEvent.getPlacement());
                    listener.onAdFill(data);
                } catch (Throwable throwable) {
                    DebugLogger.log(TAG, "observeAdFill onAdFill fail：no ad library");
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.i(TAG, "onAdFill fail：" + throwable);
        }
    }

    private static void observeAdImpression(AdEventListener listener) {
        try {
            // Same mapping as observeAdFill, delivered to onAdImpression instead.
            AdEventBus.getInstance().addImpressionListener(adEvent -> {
                try {
                    AdRevenueData data = new AdRevenueData();
                    data.setRevenue(adEvent.getRevenue());
                    data.setCurrency("USD");
                    data.setNetwork(adEvent.getNetwork().getName());
                    data.setAdUnitId(adEvent.getAdUnitId());
                    data.setAdType(adEvent.getAdType().getName());
                    data.setPlacement(adEvent.getPlacement());
                    listener.onAdImpression(data);

                } catch (Throwable throwable) {
                    DebugLogger.log(TAG, "observeAdImpression onAdImpression fail：no ad library");
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.i(TAG, "onAdImpression fail：" + throwable);
        }
    }

    /**
     * 算法发起的埋点，直接调analyze发送埋点
     *
     * @param name   事件名
     * @param params 事件参数
     */
    public static void sendEvent(String name, Bundle params) {
        // Logging runs inside the try, so a failure while building the debug dump also stops the
        // event from being sent.
        try {
            logSendEvent(name, params);
            new AnalyticsEvent.AnalyticsEventBuilder(name)
                    .params(params)
                    .build()
                    .send();
        } catch (Throwable throwable) {
            DebugLogger.log(TAG, "sendEvent fail：no analyze library");
        }
    }

    /**
     * 算法对用户的打标，通过analyze设置事件属性
     */
    public static void setEventProperty(String name, String properties) {
        try {
            logEventProperties(name, properties);
            Analytics.setEventProperty(name, properties);
        } catch (Throwable throwable) {
            DebugLogger.log(TAG, "setEventProperty fail：no analyze library");
        }
    }


    /**
     * Stores the context before registering both listeners, which share the same eventListener.
     */
    public static void init(Context context, AdEventListener eventListener) {
        appContext = context;
        observeAdFill(eventListener);
        observeAdImpression(eventListener);
    }


    /**
     * Implemented by the caller of init; onAdFill receives data built from fill events and
     * onAdImpression from impression events, both mapped the same way.
     */
    public interface AdEventListener {
        void onAdFill(AdRevenueData data);

        void onAdImpression(AdRevenueData data);
    }
}
