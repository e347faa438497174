/*
 * Keeps one process-wide registry of ad network adapters, at most one per Platform. Platforms are
 * registered with addPlatform, then loadAdapters creates an adapter for each through createAdapter
 * and stores it in the adapters map. initAdapter runs an adapter's init at most once, with a
 * parameter map built from DataRepository. getAdapter and initCoreAdapters only read the map, so
 * they return null or do nothing until loadAdapters has run. Init errors are reported through
 * AdStatsReporter and the adapter is put in retryAdapters; a later success removes it.
 */
package ads.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.model.NetworkConfig;
import com.minovex.adsdk.mediation.applovinmax.MaxAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ad.stats.AdUnit;
import ad.stats.DataRepository;
import ad.stats.AdConfig2;
import ad.stats.BidderNetwork;
import ad.stats.AdStatsReporter;

import ads.config.SdkContextProvider;

import org.json.JSONArray;

public class AdapterRepository {

    /**
     * Platforms registered through addPlatform; a set, so adding a platform twice keeps one entry,
     * and loadAdapters walks them in no fixed order.
     */
    private final Set<Platform> platforms = new HashSet<>();
    /**
     * Adapters whose init has been started; an adapter is added before init is called, so a second
     * initAdapter call returns without calling init again, whether the first succeeded, failed or
     * is still pending.
     */
    private final Set<Adapter> initializedAdapters = new HashSet<>();
    /**
     * Adapters whose init reported an error or threw; the success callback removes an adapter from
     * it.
     */
    private final Set<Adapter> retryAdapters = new HashSet<>();
    /**
     * Filled only by loadAdapters, with one adapter per platform whose creation succeeded.
     */
    private final Map<Platform, Adapter> adapters = new HashMap<>();

    private AdapterRepository() {
    }


    public static AdapterRepository getInstance() {
        return AdapterRepositoryHolder.getInstance();
    }

    /**
     * Holder idiom: the JVM initialises this class on the first getInstance call, and class
     * initialisation runs once even across threads.
     */
    private static class AdapterRepositoryHolder {

        private final static AdapterRepository instance = new AdapterRepository();

        static AdapterRepository getInstance() {
            return instance;
        }
    }

    /**
     * Starts from the network's own toMap() and adds shared keys; for the LEARNINGS platform name
     * that map is dropped and buildLearningsParams is returned instead.
     */
    private Map<String, Object> buildInitParams(NetworkConfig networkConfig, String platform) {
        Map<String, Object> params = networkConfig.toMap();

        // 特殊处理 学习数据来源的融合平台
        if (Platform.LEARNINGS.name.equals(platform)) {
            return buildLearningsParams();
        }

        // aps 将 appid 作为参数传入
        String appId = DataRepository.getInstance().getAppId(Platform.APS);
        // The APS app id is added only when non-empty, so a missing APS config leaves the key
        // absent rather than empty.
        if (!TextUtils.isEmpty(appId)) {
            params.put("apsAppKey", appId);
        }
        // applovin 的广告位 id 全量传入
        Pair<List<String>, List<Pair<Integer, List<Integer>>>> idsAndSegments = DataRepository.getInstance().getAdUnitIdsAndSegments(Platform.APPLOVINMAX);
        params.put("allAdUnitIds", idsAndSegments.first);
        params.put("allSegments", idsAndSegments.second);
        // 开屏的广告位需要额外禁止 b2b 广告源
        List<AdConfig2> splashAdConfigs = DataRepository.getInstance().getPlacementsByType(AdType.SPLASH);
        // Flattens the ad unit ids of every SPLASH placement into one list with no de-duplication,
        // so an id used by two placements appears twice; with no splash placements the key holds
        // an empty list.
        List<String> splashAdUnitIds = new ArrayList<>();
        for (AdConfig2 adConfig : splashAdConfigs) {
            List<AdUnit> adUnitList = adConfig.getAdUnits();
            for (AdUnit adUnit : adUnitList) {
                splashAdUnitIds.add(adUnit.getAdUnitId());
            }
        }
        params.put("disable_b2b_ad_unit_ids", splashAdUnitIds);

        return params;
    }

    private Map<String, Object> buildLearningsParams() {
        // Each bidder network is serialised with toJson into one JSONArray stored under the
        // LEARNINGS platform name; testMode and debug are read from DataRepository at call time.
        java.util.List<BidderNetwork> networks = DataRepository.getInstance().getBidderNetworks();
        JSONArray jsonArray = new JSONArray();
        for (BidderNetwork item : networks) {
            jsonArray.put(item.toJson());
        }

        Map<String, Object> params = new HashMap<>();
        params.put(Platform.LEARNINGS.name, jsonArray);
        params.put("testMode", DataRepository.getInstance().isTestMode());
        params.put("debug", DataRepository.getInstance().isConfigLoaded());
        return params;
    }

    /**
     * 供外部添加平台
     */
    public void addPlatform(Platform platform) {
        platforms.add(platform);
    }

    /**
     * 直接初始化取出的广告源,前提是已经在adapter仓库集合中加载过该广告源
     *
     * @param adapter 广告源
     */
    public void initAdapter(Adapter adapter) {
        try {
            // A null adapter, as getAdapter gives for a platform that was never loaded, is
            // ignored.
            if (adapter == null) {
                return;
            }
            if (!initializedAdapters.contains(adapter)) {
                initializedAdapters.add(adapter);
                // Measures only the time until adapter.init returns, not until a listener callback
                // fires.
                long startMill = System.currentTimeMillis();

                Log.d("ADSDK_AdapterRepository", "doInitAdapter : " + adapter.getPlatform());
                // A null config makes getAppId throw; the catch below then adds the adapter to
                // retryAdapters while it stays in initializedAdapters.
                NetworkConfig networkConfig = DataRepository.getInstance().getNetworkConfig(adapter.getPlatform());

                adapter.init(SdkContextProvider.getInstance().getContext(), networkConfig.getAppId(), buildInitParams(networkConfig, adapter.getPlatform()), new IInitListener() {
                    @Override
                    public void onError(AdError adError) {
                        // The numeric error code is turned into a string by concatenation before
                        // reporting.
                        AdStatsReporter.reportAdapterInitError(adapter.getPlatform(), adError.getCode() + "", adError.getErrorMessage());
                        retryAdapters.add(adapter);
                    }

                    @Override
                    public void onSuccess() {
                        retryAdapters.remove(adapter);
                    }
                });

                if (LogUtil.isShowLog()) {
                    // Logged only when LogUtil logging is on; Math.abs keeps the duration
                    // non-negative if the clock moves backwards.
                    LogUtil.i("ADSDK_AdapterRepository", "adapter init Platform : " + adapter.getPlatform() +
                            "  duration : " + Math.abs(System.currentTimeMillis() - startMill));
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            retryAdapters.add(adapter);
        LogUtil.w("ADSDK_AdapterRepository", "sendAdapter2MainThread() exception = " + throwable.toString());
        }
    }

    /**
     * 获取指定平台的adapter
     *
     * @param platform 广告平台
     * @return Adapter
     */
    public Adapter getAdapter(Platform platform) {
        // Returns null for a platform that was never loaded or whose createAdapter returned null.
        return adapters.get(platform);
    }

    /**
     * 加载adapter
     */
    public void loadAdapters() {
        long startLoadingAllAdapters = System.currentTimeMillis();

        // Platforms already mapped are skipped, so a repeated call creates adapters only for newly
        // added platforms or ones that failed before.
        for (Platform platform : platforms) {
            if (adapters.containsKey(platform)) {
                continue;
            }
            Adapter adapter = createAdapter(platform);
            if (adapter == null) {
                Log.e("ADSDK_AdapterRepository", "please Check whether the platform is connected: " + platform);
                continue;
            }
            adapters.put(platform, adapter);
        }
        // The size logged is the number of registered platforms, not the number of adapters
        // created.
        LogUtil.i("ADSDK_AdapterRepository", "reflect all platform use total  :" + (System.currentTimeMillis() - startLoadingAllAdapters) + " init over size: " + platforms.size());
    }

    public void initCoreAdapters() {
        // Needs loadAdapters first; APPLOVINMAX is initialised before MSP.
        initAdapter(getAdapter(Platform.APPLOVINMAX));
        initAdapter(getAdapter(Platform.MSP));
    }

    public Adapter createAdapter(Platform platform) {
        // APPLOVINMAX uses its class literal directly; every other platform is loaded by class
        // name through reflection, so a module that is not on the classpath throws
        // ClassNotFoundException, which the catch turns into null. newInstance needs a public
        // no-argument constructor.
        try {
            Adapter adapter;
            switch (platform) {
                case APPLOVINMAX:
                    adapter = MaxAdapter.class.newInstance();
                    break;
                case PANGLE:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.pangle.PangleAdapter").newInstance();
                    break;
                case MSP:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.msp.MspAdapter").newInstance();
                    break;
                case MINTEGRAL:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.mintegral.MintegralAdapter").newInstance();
                    break;
                case INMOBI:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.inmobi.InmobiAdapter").newInstance();
                    break;
                case BIDMACHINE:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.bidmachine.BidMachineAdapter").newInstance();
                    break;
                case BIGO:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.bigo.BigoAdapter").newInstance();
                    break;
                case ADMOB:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.admob.AdmobAdapter").newInstance();
                    break;
                case PUBMATIC:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.pubmatic.PubmaticAdapter").newInstance();
                    break;
                case MATICOO:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.maticoo.MaticooAdapter").newInstance();
                    break;
                case WEBEYE:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.webeye.WebeyeAdapter").newInstance();
                    break;
                case XIAOMI:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.xiaomi.XiaoMiAdapter").newInstance();
                    break;
                case FYBER:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.fyber.FyberAdapter").newInstance();
                    break;
                case ODEEO:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.odeeo.OdeeoAdapter").newInstance();
                    break;
                case LEARNINGS:
                    adapter = (Adapter) Class.forName("com.minovex.adsdk.mediation.learnings.adapter.LearningsAdapter").newInstance();
                    break;

                default:
                    // A platform with no case here gets no adapter, which loadAdapters logs and
                    // skips.
                    adapter = null;
            }
            return adapter;
        } catch (Throwable throwable) {
            // Covers class lookup, instantiation and ClassCastException alike, all ending in null.
            throwable.printStackTrace();

            return null;
        }
    }

}
