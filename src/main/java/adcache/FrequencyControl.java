/*
 * Decides per ad type whether a request or a show is limited, from in-memory counters and limits
 * parsed from a config JSON. parseConfig installs the requestControl and shieldControl parts;
 * isRequestLimited counts calls and reports a limit when the count reaches the configured times,
 * then starts over, while isShowLimited lets calls through up to the configured times and then
 * switches that type's shield entry off. isBackgroundExpired clears the request counters after a
 * long enough background stay. Only interstitial, rewarded and banner are counted.
 */
package adcache;

import android.text.TextUtils;
import android.util.Pair;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FrequencyControl {

    /**
     * The three tracked type names; both config parsers read only these keys.
     */
    private static final String[] adTypes = {
            AdType.INTERSTITIAL.getName(), AdType.REWARDED.getName(), AdType.BANNER.getName()};

    /**
     * Counted by isRequestLimited; an entry is removed when its limit is hit and all are cleared
     * by isBackgroundExpired.
     */
    private final Map<String, Integer> requestCounts = new HashMap<>();
    /**
     * Counted by isShowLimited; reset to 0 when a limit is hit or the type has no active entry.
     */
    private final Map<String, Integer> showCounts = new HashMap<>();
    private RequestControlConfig requestControl;
    private ShieldControlConfig shieldControl;

    static String[] getAdTypes() {
        return adTypes;
    }

    public static FrequencyControl getInstance() {
        return SingletonHolder.getInstance();
    }

    private static class SingletonHolder {
        private static final FrequencyControl instance = new FrequencyControl();

        static FrequencyControl getInstance() {
            return instance;
        }
    }

    private boolean isTrackedAdType(String adType) {
        if (TextUtils.isEmpty(adType)) return false;
        for (String s : adTypes) {
            if (adType.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example with times 3: the first two calls store 1 and 2 and return false; the third reaches
     * 3, not below the limit, so the counter is removed and true is returned, and the fourth
     * starts again at 1. No config, a missing or disabled entry, times <= 0 or an untracked type
     * return false without counting.
     */
    public boolean isRequestLimited(String adType) {
        if (requestControl != null && requestControl.getFreqLimits() != null) {
            Pair<Boolean, Integer> pair = requestControl.getFreqLimits().get(adType);
            if (pair == null || !pair.first || pair.second <= 0) {
                return false;
            }
            int limit = pair.second;
            if (isTrackedAdType(adType)) {
                Integer currentCount = requestCounts.get(adType);
                if (currentCount == null) {
                    currentCount = 1;
                } else {
                    currentCount++;
                }
                if (currentCount < limit) {
                    LogUtil.i("IBM", "current request count: " + currentCount + "  adType: " + adType + "  limit:" + limit);
                    requestCounts.put(adType, currentCount);
                    return false;
                } else {
                    requestCounts.remove(adType);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Defaults the opposite way from isRequestLimited: no shield config, an empty one, or a
     * missing, disabled or non-positive entry returns true. Example with times 2: the first two
     * calls store 1 and 2 and return false; the third exceeds 2, so the count resets to 0, the
     * entry becomes (false, 0) and true is returned, and later calls hit the disabled-entry branch
     * until parseConfig installs a new shield config.
     */
    public boolean isShowLimited(String adType) {
        if (shieldControl == null || shieldControl.getShieldLimits().isEmpty()) {
            return true;
        }
        Pair<Boolean, Integer> pair = shieldControl.getShieldLimits().get(adType);
        if (pair == null || !pair.first || pair.second <= 0) {
            showCounts.put(adType, 0);
            return true;
        }
        int limit = pair.second;
        if (isTrackedAdType(adType)) {
            Integer currentCount = showCounts.get(adType);
            if (currentCount == null) {
                currentCount = 1;
            } else {
                currentCount++;
            }
            if (currentCount <= limit) {
                LogUtil.i("IBM", "current show count: " + currentCount + "  adType: " + adType + "  limit:" + limit);
                showCounts.put(adType, currentCount);
                return false;
            } else {
                showCounts.put(adType, 0);
                // Writing into the parsed config's own map keeps later calls limited; the change
                // lasts only as long as this config object.
                shieldControl.getShieldLimits().put(adType, new Pair<>(false, 0));
                return true;
            }
        }
        return false;
    }

    /**
     * A missing "config" or sub-object keeps the previously parsed part, and any exception is
     * swallowed, leaving what was already set; counters are not reset here.
     */
    public void parseConfig(JSONObject json) {
        try {
            JSONObject config = json.optJSONObject("config");
            if (config != null) {
                JSONObject requestControlJsonObject = config.optJSONObject("requestControl");
                if (requestControlJsonObject != null) {
                    requestControl = RequestControlConfig.parse(requestControlJsonObject);
                }
                JSONObject shieldControlJsonObject = config.optJSONObject("shieldControl");
                if (shieldControlJsonObject != null) {
                    shieldControl = ShieldControlConfig.parse(shieldControlJsonObject);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * @param backgroundDuration 后台时长 ms
     * @return 是否超过配置的后台时长（超过时请求计数清0）
     */
    public boolean isBackgroundExpired(long backgroundDuration) {
        // backgroundDuration is in milliseconds, the configured value in seconds. Example: a
        // configured 3 with allowed true gives 3000 ms, so 3500 ms returns true and clears every
        // request counter, while exactly 3000 ms does not.
        if (requestControl != null && requestControl.getBackgroundSwitch() != null) {
            Pair<Boolean, Long> pair = requestControl.getBackgroundSwitch();
            LogUtil.i("IBM", "background time: " + pair.second + "s" + " current: " + backgroundDuration / 1000 + "s");
            boolean expired = pair.first && backgroundDuration > 1000 * pair.second;
            if (expired) {
                requestCounts.clear();
            }
            return expired;
        }
        return false;
    }

    /**
     * ["freqOverLimit":
     * {
     * "interstitial":{"allowed":true,"times":5},
     * "rewarded":{"allowed":true,"times":5},
     * "banner":{"allowed":true,"times":5}
     * },
     * "foregroundSwitch":{"allowed":true,"backgroundDuration":3}]
     * }
     */
    static class RequestControlConfig {
        /**
         * Maps each tracked type to (allowed, times); a type absent from the JSON has no entry,
         * which isRequestLimited treats as unlimited.
         */
        private final Map<String, Pair<Boolean, Integer>> freqLimits = new HashMap<>();
        /**
         * (allowed, seconds) read from the "foregroundSwitch" object; null when that object is
         * absent.
         */
        private Pair<Boolean, Long> backgroundSwitch;

        /**
         * allowed defaults to false and times or backgroundDuration to 0 when missing; a type or
         * switch value that is not a JSON object is skipped.
         */
        public static RequestControlConfig parse(JSONObject object) {
            if (object == null) {
                return null;
            }

            RequestControlConfig config = new RequestControlConfig();
            if (object.has("freqOverLimit")) {
                JSONObject freqOverLimit = object.optJSONObject("freqOverLimit");
                if (freqOverLimit != null) {
                    for (String adType : getAdTypes()) {
                        JSONObject limit = freqOverLimit.optJSONObject(adType);
                        if (limit != null) {
                            Pair<Boolean, Integer> pair = new Pair<>(limit.optBoolean("allowed", false), limit.optInt("times"));
                            config.getFreqLimits().put(adType, pair);
                        }
                    }
                }
            }
            if (object.has("foregroundSwitch")) {
                JSONObject backgroundSwitch = object.optJSONObject("foregroundSwitch");
                if (backgroundSwitch != null) {
                    Pair<Boolean, Long> backgroundPair = new Pair<>(backgroundSwitch.optBoolean("allowed", false), backgroundSwitch.optLong("backgroundDuration"));
                    config.setBackgroundSwitch(backgroundPair);
                }
            }
            return config;
        }

        public Pair<Boolean, Long> getBackgroundSwitch() {
            return backgroundSwitch;
        }

        public Map<String, Pair<Boolean, Integer>> getFreqLimits() {
            return freqLimits;
        }

        public void setBackgroundSwitch(Pair<Boolean, Long> backgroundSwitch) {
            this.backgroundSwitch = backgroundSwitch;
        }

    }

    /**
     * "shieldControl":
     * {
     * "interstitial":{"allowed":true,"times":0},"rewarded":{"allowed":false,"times":0},"banner":{"allowed":false,"times":0}
     * }
     */
    public static class ShieldControlConfig {
        private final Map<String, Pair<Boolean, Integer>> shieldLimits = new HashMap<>();

        /**
         * Returns null only for a null argument; a config without any type keys yields an empty
         * map, which isShowLimited treats as limiting every type.
         */
        public static ShieldControlConfig parse(JSONObject object) {
            if (object == null) {
                return null;
            }

            ShieldControlConfig shieldControlConfig = new ShieldControlConfig();
            for (String adType : getAdTypes()) {
                JSONObject limit = object.optJSONObject(adType);
                if (limit != null) {
                    Pair<Boolean, Integer> pair = new Pair<>(limit.optBoolean("allowed", false), limit.optInt("times"));
                    shieldControlConfig.getShieldLimits().put(adType, pair);
                }
            }
            return shieldControlConfig;
        }

        public Map<String, Pair<Boolean, Integer>> getShieldLimits() {
            return shieldLimits;
        }
    }

}
