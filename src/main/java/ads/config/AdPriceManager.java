/*
 * Fetches eCPM prices per ad unit and writes them onto AdUnit objects. requestPrices gathers every
 * ad unit key from DataRepository into a JSON array and calls AdPriceLoader on the single worker
 * thread. It then posts the resulting map to the UI thread, where it replaces priceMap.
 * applyPricesToUnits later copies matching prices onto units by key. init sets the configBridge
 * that the loader uses.
 */
package ads.config;

import android.text.TextUtils;

import com.drarania.abcenter.util.CheckUtil;
import com.minovex.adsdk.common.util.ConfigTypeUtils;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.model.AdPrice;

import ads.remote.AdPriceLoader;

import ad.stats.AdUnit;
import ad.stats.DataRepository;

import ads.sdk.SdkConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AdPriceManager {

    /**
     * 广告价格服务信息
     */
    private final Map<String, AdPrice> priceMap = new HashMap<>();

    private SdkConfig configBridge;

    private final String TAG = "ADSDK_AdPriceManager";


    private AdPriceManager() {
    }

    public static AdPriceManager getInstance() {
        return InstanceHolder.getInstance();
    }

    private static class InstanceHolder {
        private static final AdPriceManager INSTANCE = new AdPriceManager();

        static AdPriceManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Returns null when there are no ad units. Otherwise it returns a JSON array of keys in
     * repository order; for example, units with keys a and b give ["a","b"].
     */
    private String buildWaterfallJson() {
        List<AdUnit> waterfallAdUnit = DataRepository.getInstance().getAllAdUnits();
        if (CheckUtil.isListNullOrEmpty(waterfallAdUnit)) {
            return null;
        }

        JSONArray waterfallArray = new JSONArray();
        for (int i = 0; i < waterfallAdUnit.size(); i++) {
            waterfallArray.put(waterfallAdUnit.get(i).getKey());
        }

        return waterfallArray.toString();
    }

    private void applyPrices(Map<String, AdPrice> priceMapResult) {
        // Full replacement: a key missing from the new result loses its old price instead of
        // keeping it.
        priceMap.clear();
        priceMap.putAll(priceMapResult);
        LogUtil.i(TAG, "getRemoteAdPrice success: " + priceMap);
    }

    private void fetchPrices(String waterfallJson, PriceCallback priceCallback) {
        try {
            AdPriceLoader adPriceLoader = new AdPriceLoader(configBridge);
            Map<String, AdPrice> priceMapResult = adPriceLoader.fetchPrices(waterfallJson);
            // The map swap is posted to the UI thread, so priceMap is written on that thread.
            // Success invokes no callback; only failure does.
            ThreadUtils.runOnUiThread(() -> applyPrices(priceMapResult));
        } catch (Throwable e) {
            LogUtil.i(TAG, "getRemoteAdPrice fail: " + e);
            if (priceCallback != null) {
                priceCallback.onError(e);
            }
        }
    }

    /**
     * Returns silently for algorithm-type config and when there are no ad units. In neither case
     * is priceCallback called.
     */
    public void requestPrices(final PriceCallback priceCallback) {
        if (ConfigTypeUtils.isAlgorithmType()) {
            LogUtil.i(TAG, "isAlgorithmThm, not request priceAPI");
            return;
        }

        String waterfallJson = buildWaterfallJson();
        if (TextUtils.isEmpty(waterfallJson)) {
            LogUtil.i(TAG, "no waterfallAdUnit，not request priceAPI");
            return;
        }
        ThreadUtils.runOnSingleThread(() -> fetchPrices(waterfallJson, priceCallback));
    }

    /**
     * 初始化
     */
    public void init(SdkConfig sdkConfig) {
        this.configBridge = sdkConfig;
    }

    /**
     * Reads whatever map the last applyPrices installed. Before any successful fetch the map is
     * empty, so this returns early.
     */
    public void applyPricesToUnits(List<AdUnit> adUnitList) {
        if (CheckUtil.isListNullOrEmpty(adUnitList)) {
            LogUtil.i(TAG, "adUnitList is null or empty, just return");
            return;
        }
        if (CheckUtil.isMapNullOrEmpty(priceMap)) {
            LogUtil.i(TAG, "adPriceDataMap is null or empty, just return");
            return;
        }
        // Units with no entry keep their current eCPM. For example, priceMap {k1 -> ecpm 2.5} with
        // units k1 and k2 sets k1 to 2.5 and leaves k2 unchanged.
        for (AdUnit adUnit : adUnitList) {
            AdPrice adPriceData = priceMap.get(adUnit.getKey());
            if (adPriceData != null) {
                adUnit.setEcpm(adPriceData.getEcpm());
            }
        }
    }

    public interface PriceCallback {
        void onError(Throwable e);
    }
}
