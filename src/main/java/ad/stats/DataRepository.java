/*
 * Keeps the whole ad configuration in one process-wide instance. load() turns an AdConfigResult
 * into network configs, ad units keyed by id and one AdConfig2 per placement, registering every
 * network's platform with AdapterRepository before adapters load. refreshConfig() later takes one
 * of two paths. If the plan string is unchanged, it only restamps strategy, domain and plan ids on
 * known units. Otherwise it rewrites the units of placements that already exist, in place. The
 * adUnits map is shared by both parse paths and every lookup, so an AdUnit object survives across
 * refreshes.
 */
package ad.stats;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import ads.adapter.AdapterRepository;

import com.drarania.abcenter.util.CheckUtil;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AudioAdDisplay;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AttachNetwork;
import com.minovex.adsdk.core.config.model.NetworkConfig;
import com.minovex.adsdk.core.config.model.OptionAdUnit;
import com.minovex.adsdk.core.config.model.Plan;
import com.minovex.adsdk.core.config.model.S2SBidderNetwork;
import com.minovex.adsdk.core.config.model.Segment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * parser AdConfigResult
 * update ad data
 */
public class DataRepository {

    private static final String ADSDK_DataRepository = "ADSDK_DataRepository";

    /**
     * Maps placement name to its AdConfig2. Only parseConfig adds entries; updateConfig only
     * updates entries already here.
     */
    private final Map<String, AdConfig2> placements = new HashMap<>(8);
    /**
     * Keyed by the network's request name. parseConfig overwrites an entry, while updateConfig
     * keeps the first config seen for a name.
     */
    private final Map<String, NetworkConfig> networkConfigs = new HashMap<>();
    /**
     * parseConfig adds to this map without clearing it; updateConfig clears it and refills it.
     */
    private final Map<String, String> networkMapping = new HashMap<>();
    /**
     * Maps ad unit id to its AdUnit, across all placements. One id maps to one object even if
     * several placements list it.
     */
    private final Map<String, AdUnit> adUnits = new HashMap<>();
    /**
     * Keys are built by keyFor as a name followed by a platform name. getLimit reads it.
     */
    private final Map<String, Integer> intValues = new HashMap<>();
    private String strategyInfo;
    /**
     * The whole plan string. refreshConfig compares it with the incoming one to choose between a
     * light restamp and a full update.
     */
    private String plan;
    private String backupPlacement;
    private String tag;
    private boolean testMode;
    private boolean configLoaded;
    private Map<String, BannerSize> bannerSizes;
    private Map<String, AudioAdDisplay> audioAdDisplays;

    private DataRepository() {

    }

    /**
     * Holder is initialised by the JVM on the first call, which creates the single instance lazily
     * and once.
     */
    public static DataRepository getInstance() {
        return Holder.get();
    }

    /**
     * Joins the two parts with no separator. For example, name "limit" with a platform named "X"
     * gives "limitX".
     */
    private String keyFor(String key, Platform platform) {
        return key + platform.getName();
    }

    /**
     * Runs in three stages: copy the top-level strings, register the networks and load adapters,
     * then build the ad units and placements from each strategy's plan. It must run before
     * updateConfig can do anything, because updateConfig skips placements absent from the
     * placements map.
     */
    private void parseConfig(AdConfigResult adConfigResult) {
        this.strategyInfo = adConfigResult.getAllStrategyInfo();
        this.plan = adConfigResult.getAllPlan();
        this.tag = adConfigResult.getAllTag();
        this.backupPlacement = adConfigResult.getAllBackupPlacement();

        networkMapping.putAll(adConfigResult.getNetworkMapping());

        // parse NetworkConfig and add adapters
        List<NetworkConfig> networkConfigList = adConfigResult.getNetworkConfig();

        // Every platform is added before the single loadAdapters call. The getAdapter check in the
        // unit loop below depends on this order.
        for (NetworkConfig networkConfig : networkConfigList) {
            String name = networkConfig.getRequestNetwork();
            Platform p = Platform.fromStr(name);
            AdapterRepository.getInstance().addPlatform(p);

            networkConfigs.put(name, networkConfig);
        }
        AdapterRepository.getInstance().loadAdapters();

        List<AdConfigResult.StrategyResult> strategyResultList = adConfigResult.getStrategyResultList();

        for (AdConfigResult.StrategyResult strategyResult : strategyResultList) {
            Plan planResult = strategyResult.getPlan();

            // An unknown placement type drops that whole strategy, so its placement never appears
            // in placements.
            AdType adType = AdType.fromStr(planResult.getPlacementType());
            if (!adType.valid()) {
                LogUtil.e(ADSDK_DataRepository, "unknown ad type: " + planResult.getPlacementType());
                continue;
            }

            String placementName = planResult.getPlacementName();
            // Holds this placement's usable units in config order.
            List<AdUnit> units = new ArrayList<>();

            for (OptionAdUnit optionAdUnit : planResult.getOptionAdUnits()) {
                Platform p = Platform.fromStr(optionAdUnit.getRequestNetwork());
                // An unknown platform or an unsupported adapter skips only that one option ad
                // unit, not the placement.
                if (!p.valid()) {
                    LogUtil.e(ADSDK_DataRepository, "unknown platform: " + optionAdUnit.getRequestNetwork());
                    continue;
                }

                if (AdapterRepository.getInstance().getAdapter(p) == null) {
                    Log.e(ADSDK_DataRepository, "not support platform :" + p + " please check config");
                    continue;
                }

                String adUnitId = optionAdUnit.getAdUnitId();

                // An id seen before reuses the first AdUnit. Its fields, placement name included,
                // stay as first parsed.
                AdUnit adUnit = this.adUnits.get(adUnitId);
                if (adUnit == null) {
                    // The option's own adType replaces the placement type only when it is
                    // non-empty and valid. setType below always gets the placement type, and
                    // setAdType gets this possibly narrower value.
                    AdType unitAdType = adType;
                    if (!TextUtils.isEmpty(optionAdUnit.getAdType())) {
                        if (AdType.fromStr(optionAdUnit.getAdType()).valid()) {
                            unitAdType = AdType.fromStr(optionAdUnit.getAdType());
                        }
                    }

                    List<AttachedNetwork> attachedNetworks = new ArrayList<>();
                    if (optionAdUnit.getAttachNetwork() != null) {
                        for (AttachNetwork attachNetwork : optionAdUnit.getAttachNetwork()) {
                            attachedNetworks.add(AttachedNetwork.fromNetwork(attachNetwork));
                        }
                    }

                    List<BidderNetwork> bidderNetworks = new ArrayList<>();
                    if (optionAdUnit.getBidderNetworks() != null) {
                        for (S2SBidderNetwork s2SBidderNetwork : optionAdUnit.getBidderNetworks()) {
                            // Passes the option's ad unit id, so each bidder records which unit it
                            // belongs to.
                            bidderNetworks.add(BidderNetwork.create(optionAdUnit.getAdUnitId(), s2SBidderNetwork));
                        }
                    }

                    adUnit = new AdUnit();
                    adUnit.setPlacementName(placementName);
                    adUnit.setType(adType);
                    adUnit.setAdUnitId(adUnitId);
                    adUnit.setPrice(optionAdUnit.getPrice());
                    adUnit.setBidFloor(optionAdUnit.getBidFloor());
                    adUnit.setPlatform(p);
                    adUnit.setAdType(unitAdType);
                    adUnit.setGroupName(optionAdUnit.getGroupName());
                    adUnit.setPriority(optionAdUnit.getPriority());
                    adUnit.setIdType(optionAdUnit.getIdType());
                    adUnit.setRetryType(optionAdUnit.getRetryType());
                    adUnit.setAttachedNetworks(attachedNetworks);
                    adUnit.setBidderNetworks(bidderNetworks);
                    adUnit.setSegment(optionAdUnit.getSegment());
                    adUnit.setPaymentNetwork(optionAdUnit.getPaymentNetwork());
                    adUnit.setStrategyId(strategyResult.getStrategyId());
                    adUnit.setDomainId(strategyResult.getDomainId());
                    adUnit.setPlanId(strategyResult.getPlanId());
                    this.adUnits.put(adUnitId, adUnit);
                } else {
                    // With logging shown, the RuntimeException aborts parsing partway. Placements
                    // and units stored earlier in the loop stay in the maps. Without logging, the
                    // shared unit is simply added to this placement as well.
                    LogUtil.e(ADSDK_DataRepository, "found duplicate adUnit:" + adUnitId);
                    // in debug version, throw an exception when found duplicate adUnitId.
                    if (BaseMinovexAd.isShowLog()) {
                        throw new RuntimeException("duplicate adUnit:" + adUnitId);
                    }
                }

                // Uses AdUnit's equals to keep an id repeated within the same plan from being
                // listed twice.
                if (!units.contains(adUnit)) {
                    units.add(adUnit);
                }
            }

            // A placement left with no usable unit is not stored, so getPlacement returns null for
            // it.
            if (units.isEmpty()) {
                LogUtil.e(ADSDK_DataRepository, "adUnits is empty: " + placementName);
                continue;
            }

            AdConfig2 adConfig = new AdConfig2(strategyResult, units);
            if (LogUtil.isShowLog()) {
                LogUtil.i(ADSDK_DataRepository, "parseConfig placementId :" + placementName + "  adUnits :" + units.size());
            }
            this.placements.put(placementName, adConfig);
        }
    }

    /**
     * The light refresh path. It updates only strategyInfo, tag and each known unit's strategy,
     * domain and plan ids. Ids not yet in adUnits are ignored, and plan, backupPlacement, network
     * configs and placement membership stay as they were. It always returns true.
     */
    private boolean applyStrategies(AdConfigResult adConfigResult) {
        strategyInfo = adConfigResult.getAllStrategyInfo();
        tag = adConfigResult.getAllTag();
        List<AdConfigResult.StrategyResult> strategyResultList = adConfigResult.getStrategyResultList();

        for (AdConfigResult.StrategyResult strategyResult : strategyResultList) {
            Plan planResult = strategyResult.getPlan();
            for (OptionAdUnit optionAdUnit : planResult.getOptionAdUnits()) {
                AdUnit adUnit = this.adUnits.get(optionAdUnit.getAdUnitId());
                if (adUnit == null) {
                    continue;
                }
                adUnit.setStrategyId(strategyResult.getStrategyId());
                adUnit.setDomainId(strategyResult.getDomainId());
                adUnit.setPlanId(strategyResult.getPlanId());
            }
        }
        return true;
    }

    /**
     * The full refresh path. It resets the mapping, adds only networks not seen before, and
     * rebuilds the unit lists of placements that already exist. Units are created or overwritten
     * in place, so holders of an AdUnit see the new values. Units no longer in any plan stay in
     * adUnits, and so still count in the id, bidder and app-id lookups below.
     */
    private boolean updateConfig(AdConfigResult adConfigResult) {
        this.strategyInfo = adConfigResult.getAllStrategyInfo();
        this.plan = adConfigResult.getAllPlan();
        this.backupPlacement = adConfigResult.getAllBackupPlacement();
        networkMapping.clear();
        networkMapping.putAll(adConfigResult.getNetworkMapping());
        // parse NetworkConfig and add adapters
        List<NetworkConfig> networkConfigList = adConfigResult.getNetworkConfig();

        for (NetworkConfig networkConfig : networkConfigList) {
            String name = networkConfig.getRequestNetwork();
            // A network that is already known keeps its old NetworkConfig, even if the incoming
            // one differs.
            if (networkConfigs.containsKey(name)) {
                continue;
            }
            Platform p = Platform.fromStr(name);
            AdapterRepository.getInstance().addPlatform(p);
            networkConfigs.put(name, networkConfig);
        }
        // Runs even when no new platform was added in the loop above.
        AdapterRepository.getInstance().loadAdapters();

        this.tag = adConfigResult.getAllTag();
        List<AdConfigResult.StrategyResult> strategyResultList = adConfigResult.getStrategyResultList();

        for (AdConfigResult.StrategyResult strategyResult : strategyResultList) {
            Plan planResult = strategyResult.getPlan();

            AdType adType = AdType.fromStr(planResult.getPlacementType());
            if (!adType.valid()) {
                LogUtil.e(ADSDK_DataRepository, "unknown ad type: " + planResult.getPlacementType());
                continue;
            }

            String placementName = planResult.getPlacementName();

            // 新增的广告位，不考虑
            AdConfig2 oldAdConfig = getPlacement(placementName);
            if (oldAdConfig == null) {
                continue;
            }
            // 更新的广告位，支持

            List<AdUnit> units = new ArrayList<>();
            for (OptionAdUnit optionAdUnit : planResult.getOptionAdUnits()) {
                Platform p = Platform.fromStr(optionAdUnit.getRequestNetwork());
                if (!p.valid()) {
                    LogUtil.e(ADSDK_DataRepository, "unknown platform: " + optionAdUnit.getRequestNetwork());
                    continue;
                }

                if (AdapterRepository.getInstance().getAdapter(p) == null) {
                    Log.e(ADSDK_DataRepository, "not support platform :" + p + " please check config");
                    continue;
                }

                String adUnitId = optionAdUnit.getAdUnitId();

                // Unlike parseConfig, there is no duplicate check here. An id listed by two
                // placements ends up carrying the fields of whichever was processed last.
                AdUnit adUnit = this.adUnits.computeIfAbsent(adUnitId, k -> new AdUnit());

                AdType unitAdType = adType;
                if (!TextUtils.isEmpty(optionAdUnit.getAdType())) {
                    if (AdType.fromStr(optionAdUnit.getAdType()).valid()) {
                        unitAdType = AdType.fromStr(optionAdUnit.getAdType());
                    }
                }

                List<AttachedNetwork> attachedNetworks = new ArrayList<>();
                if (optionAdUnit.getAttachNetwork() != null) {
                    for (AttachNetwork attachNetwork : optionAdUnit.getAttachNetwork()) {
                        attachedNetworks.add(AttachedNetwork.fromNetwork(attachNetwork));
                    }
                }

                List<BidderNetwork> bidderNetworks = new ArrayList<>();
                if (optionAdUnit.getBidderNetworks() != null) {
                    for (S2SBidderNetwork s2SBidderNetwork : optionAdUnit.getBidderNetworks()) {
                        bidderNetworks.add(BidderNetwork.create(optionAdUnit.getAdUnitId(), s2SBidderNetwork));
                    }
                }


                adUnit.setPlacementName(placementName);
                adUnit.setType(adType);
                adUnit.setAdUnitId(adUnitId);
                adUnit.setPrice(optionAdUnit.getPrice());
                adUnit.setBidFloor(optionAdUnit.getBidFloor());
                adUnit.setPlatform(p);
                adUnit.setAdType(unitAdType);
                adUnit.setGroupName(optionAdUnit.getGroupName());
                adUnit.setPriority(optionAdUnit.getPriority());
                adUnit.setIdType(optionAdUnit.getIdType());
                adUnit.setRetryType(optionAdUnit.getRetryType());
                adUnit.setAttachedNetworks(attachedNetworks);
                adUnit.setBidderNetworks(bidderNetworks);
                adUnit.setSegment(optionAdUnit.getSegment());
                adUnit.setPaymentNetwork(optionAdUnit.getPaymentNetwork());
                adUnit.setStrategyId(strategyResult.getStrategyId());
                adUnit.setDomainId(strategyResult.getDomainId());
                adUnit.setPlanId(strategyResult.getPlanId());
                if (!units.contains(adUnit)) {
                    units.add(adUnit);
                }
            }

            // If nothing usable remains, the old AdConfig2 keeps its previous units.
            if (units.isEmpty()) {
                LogUtil.e(ADSDK_DataRepository, "update config adUnits is empty: " + placementName);
                continue;
            }

            // Updated in place, so callers holding this AdConfig2 from getPlacement see the new
            // units.
            oldAdConfig.update(strategyResult, units);

        }
        return true;
    }

    /**
     * Null and empty both come back as "".
     */
    public String getTag() {

        if (TextUtils.isEmpty(tag)) {
            return "";
        }
        return tag;
    }

    public AdUnit getAdUnit(String adUnitId) {
        return adUnits.get(adUnitId);
    }

    /**
     * Collects ids of units whose platform matches, across all units ever parsed, in HashMap
     * order. A segment is added only for units that have segment data, so the two lists can differ
     * in length, and segment i need not belong to id i.
     */
    public Pair<List<String>, List<Pair<Integer, List<Integer>>>> getAdUnitIdsAndSegments(Platform platform) {
        List<String> adUnitIds = new ArrayList<>();
        List<Pair<Integer, List<Integer>>> segments = new ArrayList<>();

        for (String adUnitId : adUnits.keySet()) {
            AdUnit adUnit = adUnits.get(adUnitId);
            if (adUnit == null || adUnit.getPlatform() != platform) {
                continue;
            }
            adUnitIds.add(adUnitId);

            Segment segment = adUnit.getSegmentData();
            if (segment == null) {
                continue;
            }
            segments.add(segment.toPair());
        }
        return new Pair<>(adUnitIds, segments);
    }

    public String getBackupPlacement() {
        return backupPlacement;
    }

    /**
     * Flattens the bidders of every unit in adUnits, including units kept from earlier loads. It
     * returns a new list on each call.
     */
    public List<BidderNetwork> getBidderNetworks() {
        List<BidderNetwork> bidderNetworks = new ArrayList<>();

        for (String adUnitId : adUnits.keySet()) {
            AdUnit adUnit = adUnits.get(adUnitId);
            if (adUnit == null) {
                continue;
            }
            if (adUnit.getBidderNetworks() == null) {
                continue;
            }
            bidderNetworks.addAll(adUnit.getBidderNetworks());
        }
        return bidderNetworks;
    }

    public String getStrategyInfo() {
        return strategyInfo;
    }

    /**
     * Reads through the placements rather than the adUnits map. A unit shared by two placements
     * therefore appears twice, and a unit dropped from all placements is absent.
     */
    public List<AdUnit> getAllAdUnits() {
        List<AdUnit> result = new ArrayList<>();
        for (AdConfig2 adConfig2 : this.placements.values()) {
            List<AdUnit> adUnits = adConfig2.getAdUnits();
            if (CheckUtil.isListNullOrEmpty(adUnits)) {
                continue;
            }
            result.addAll(adUnits);
        }
        return result;
    }

    /**
     * refresh DataRepository when AdConfig has changed
     *
     * @return is the plan changed or not
     */
    public boolean refreshConfig(AdConfigResult adConfigResult, boolean configLoadedAlready) {
        if (!configLoadedAlready) {
            return updateConfig(adConfigResult);
        }
        if (TextUtils.equals(this.plan, adConfigResult.getAllPlan())) {
            applyStrategies(adConfigResult);
            return false;
        }
        return updateConfig(adConfigResult);
    }

    /**
     * Returns the app id of the first attached network on the given platform, in HashMap order
     * over units. If none is found, it returns "".
     */
    public String getAppId(Platform platform) {
        for (String adUnitId : adUnits.keySet()) {
            AdUnit adUnit = adUnits.get(adUnitId);
            AttachedNetwork attachedNetwork = adUnit.getAttachedNetwork(platform);
            if (attachedNetwork != null) {
                return attachedNetwork.getAppId();
            }
        }
        return "";
    }

    /**
     * Falls back to AudioAdDisplay.getDefault() when the map is null or has no entry for the
     * placement.
     */
    public AudioAdDisplay getAudioAdDisplay(String placementId) {
        if (this.audioAdDisplays != null && this.audioAdDisplays.containsKey(placementId)) {
            return this.audioAdDisplays.get(placementId);
        }

        return AudioAdDisplay.getDefault();
    }

    /**
     * Falls back to BannerSize.getDefault() when the map is null or has no entry for the
     * placement.
     */
    public BannerSize getBannerSize(String placementId) {
        if (this.bannerSizes != null && this.bannerSizes.containsKey(placementId)) {
            return this.bannerSizes.get(placementId);
        }

        return BannerSize.getDefault();
    }

    /**
     * Returns 0 when no value is stored for the combined key.
     */
    public int getLimit(String name, Platform platform) {
        String key = keyFor(name, platform);
        if (!intValues.containsKey(key)) {
            return 0;
        }
        return intValues.get(key);
    }

    public NetworkConfig getNetworkConfig(String networkName) {
        return this.networkConfigs.get(networkName);
    }

    /**
     * Returns the live map. updateConfig clears and refills it, so a caller holding it sees those
     * changes.
     */
    public Map<String, String> getNetworkMapping() {
        return networkMapping;
    }

    public AdConfig2 getPlacement(String placement) {
        return this.placements.get(placement);
    }

    /**
     * Matches the placement's AdType by identity and returns a fresh list.
     */
    public List<AdConfig2> getPlacementsByType(AdType adType) {
        List<AdConfig2> adConfig2s = new ArrayList<>();
        for (AdConfig2 adConfig2 : this.placements.values()) {
            if (adConfig2.getType() == adType) {
                adConfig2s.add(adConfig2);
            }
        }
        return adConfig2s;
    }

    /**
     * Only parses; it does not set configLoaded, which the caller changes through setConfigLoaded.
     * A duplicate ad unit id can surface here as a RuntimeException from parseConfig.
     */
    public void load(AdConfigResult adConfigResult) throws Exception {
        parseConfig(adConfigResult);
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setConfigLoaded(boolean loaded) {
        this.configLoaded = loaded;
    }

    /**
     * Nested holder class, so the instance is created when get() is first reached rather than when
     * DataRepository loads.
     */
    private static class Holder {

        private static final DataRepository INSTANCE = new DataRepository();

        static DataRepository get() {
            return INSTANCE;
        }
    }
}
