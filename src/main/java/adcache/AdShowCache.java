/*
 * Keeps, per ad type, a time-ordered in-memory list of shown-ad records for reporting, backed by
 * AdRecordStorage. onFilled queues a FILLED record under its type; onShown takes out the first
 * queued record with the same ad unit id, stamps it as shown or builds a fresh one, appends it to
 * the shown list and saves it on the single background thread. getLatestEvents initializes on
 * demand, flushes storage, merges stored records once, then prunes and serializes each requested
 * type. onShown and onClicked do nothing until init has run, and each of the two maps is guarded
 * by locking on the map itself.
 */
package adcache;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.util.CheckUtil;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ad.stats.AdUnit;
import ads.remote.AlgorithmConfigLoader;
import storage.AdRecordStorage;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdShowCache {

    //每种类型最多保留50条，超过直接丢弃，防止内存对象很大
    private static final int MAX_EVENT_COUNT = 50;
    //超过36h的记录直接丢弃（毫秒）
    private static final long MAX_EVENT_MILLIS = 3600000L * 36;
    /**
     * Created by init; every save, load, flush and remove goes through it, and saves and removes
     * run via ThreadUtils.runOnSingleThread.
     */
    private AdRecordStorage storage;
    //有序Ad缓存，每次onShown的时候，产生的记录，直接添加到尾部，最早发生的在0角标，最新发生的在size-1
    private final Map<String/* 广告类型 AdType.Name*/, List<AdShowRecord>> latestShownAds = new HashMap<>();
    //有序Ad缓存，每次onFilled的时候，产生的记录，直接添加到尾部，每次onShown的时候根据UnitId取出消费
    private final Map<String/* 广告类型 AdType.Name*/, List<AdShowRecord>> filledAds = new HashMap<>();
    /**
     * Set once loadFromStorage has merged the stored records, so later getLatestEvents calls skip
     * the storage load.
     */
    private volatile boolean cacheLoaded = false;
    /**
     * Becomes true in init after storage is assigned; onShown and onClicked return early while it
     * is false, so shows before init are not recorded, while onFilled is not gated and queues
     * fills even before init.
     */
    private volatile boolean initialized = false;

    private AdShowCache() {

    }

    /**
     * The holder class is initialized only on the first getInstance call, and the JVM runs class
     * initialization once, so exactly one instance is created even with concurrent first calls.
     */
    private static class SingletonHolder {
        private static final AdShowCache instance = new AdShowCache();

        static AdShowCache getInstance() {
            return instance;
        }
    }

    /**
     * Appends to the end of the type's fill queue, creating the list on first use; findFilledMatch
     * scans from the front, so queued fills of the same unit are matched oldest first.
     */
    private void addFilled(String adType, AdShowRecord record) {
        synchronized (filledAds) {
            List<AdShowRecord> records = filledAds.get(adType);
            if (records == null) {
                records = new ArrayList<>();
                filledAds.put(adType, records);
            }
            records.add(record);
        }
    }

    /**
     * Sorts in place, drops the oldest entries beyond MAX_EVENT_COUNT, then drops entries older
     * than MAX_EVENT_MILLIS. Example: 55 records whose 7 oldest are over 36 hours old: the count
     * step removes the 5 oldest, the age step removes the other 2, leaving 48.
     */
    private void trimAndPrune(List<AdShowRecord> list) {
        // 1. 简单的列表检测
        if (null == list || list.isEmpty()) return;

        // 2. 按时间戳排序（从旧的到新的）
        Collections.sort(list, (o1, o2) -> Long.compare(o1.getTimestamp(), o2.getTimestamp()));

        // 3. 清理最大个数的元素
        if (list.size() > MAX_EVENT_COUNT) {
            while (list.size() > MAX_EVENT_COUNT) {
                list.remove(0);
            }
        }

        // 4. 清理所有过期的元素
        Iterator<AdShowRecord> iterator = list.iterator();
        while (iterator.hasNext()) {
            final AdShowRecord item = iterator.next();
            // A record exactly 36 hours old (129,600,000 ms) is still kept because the test is <=.
            if (null != item && (System.currentTimeMillis() - item.getTimestamp() <= MAX_EVENT_MILLIS)) {
                continue;
            }
            iterator.remove();
        }
    }

    public static AdShowCache getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Ignores adType and returns a new empty array, so getFilledNotShownAds reports no entries for
     * any type.
     */
    private JSONArray emptyAdArray(String adType) {
        return new JSONArray();
    }

    /**
     * Prunes the stored list in place before serializing, so a read also permanently drops
     * over-limit and expired records; a type with no list yields an empty array, otherwise one
     * JSON object per record, oldest first.
     */
    private JSONArray latestEventsFor(String adType) {
        JSONArray array = new JSONArray();
        synchronized (latestShownAds) {
            if (latestShownAds.containsKey(adType)) {
                List<AdShowRecord> records = latestShownAds.get(adType);
                trimAndPrune(records);
                if (records == null || records.isEmpty()) {
                    return array;
                }
                for (AdShowRecord record : records) {
                    array.put(AdShowRecordJson.toJson(record));
                }
            }
        }
        return array;
    }

    private void saveToStorage(String adType, AdShowRecord record) {
        // Called on the single background thread from onShown; the record is passed to storage as
        // its JSON string, keyed by type and adShowId.
        storage.save(adType, AdShowRecordJson.toJson(record).toString(), record.getAdShowId(), "false");
    }

    private void removeFromStorage(String adType) {
        storage.remove(adType);
    }

    /**
     * Merges the stored records with the in-memory lists under their lock: shows recorded since
     * init may not be saved yet, so they stay, and stored copies of shows already in memory are
     * dropped. Requires init() to have created storage.
     */
    private void loadFromStorage() {
        if (cacheLoaded) return;
        // Only the three types are loaded; the lists in the returned map are changed in place
        // below and then installed.
        Map<String, List<AdShowRecord>> map = storage.load(AdType.INTERSTITIAL.getName(), AdType.REWARDED.getName(), AdType.BANNER.getName());
        synchronized (latestShownAds) {
            for (Map.Entry<String, List<AdShowRecord>> entry : map.entrySet()) {
                List<AdShowRecord> shown = latestShownAds.get(entry.getKey());
                // A type with no in-memory list keeps the stored list as is; putAll below installs
                // it.
                if (shown == null) {
                    continue;
                }
                Iterator<AdShowRecord> iterator = entry.getValue().iterator();
                while (iterator.hasNext()) {
                    AdShowRecord stored = iterator.next();
                    for (AdShowRecord record : shown) {
                        // A stored record counts as the same show when both timestamp and adShowId
                        // match an in-memory one; it is removed so the show is not listed twice.
                        if (record.getTimestamp() == stored.getTimestamp()
                                && TextUtils.equals(record.getAdShowId(), stored.getAdShowId())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                // In-memory records go after the stored ones; trimAndPrune restores time order on
                // read.
                entry.getValue().addAll(shown);
            }
            // Replaces the list of each loaded type with the merged one; types absent from the
            // stored map keep their current list.
            latestShownAds.putAll(map);
        }
        cacheLoaded = true;
    }

    /**
     * Removes and returns the first queued fill of the unit's type whose ad unit id equals the
     * shown unit's, or null when the queue is missing, empty or has no match.
     */
    private AdShowRecord findFilledMatch(AdUnit adUnit) {
        AdShowRecord find = null;
        synchronized (filledAds) {
            String adType = adUnit.getAdType().getName();
            List<AdShowRecord> records = filledAds.get(adType);

            if (records == null || records.isEmpty()) {
                return null;
            }

            Iterator<AdShowRecord> iterator = records.iterator();
            while (iterator.hasNext()) {
                AdShowRecord next = iterator.next();
                if (next.getAdUnitId().equals(adUnit.getAdUnitId())) {
                    find = next;
                    iterator.remove();
                    break;
                }
            }
        }
        return find;
    }

    public void onFilled(AdUnit adUnit) {
        addFilled(adUnit.getAdType().getName(), AdShowRecordFactory.fromEvent(adUnit, AdShowRecord.ShowState.FILLED));
    }

    /**
     * A matched fill carries its fill-time secId, primary network and ad unit id into the shown
     * record; without a match a new SHOWN record is built from the unit and an error is logged.
     */
    public void onShown(AdUnit adUnit) {
        if (!initialized) return;
        AdShowRecord adShowRecord;
        AdShowRecord matchAdEvent = findFilledMatch(adUnit);
        if (null == matchAdEvent) {
            adShowRecord = AdShowRecordFactory.fromEvent(adUnit, AdShowRecord.ShowState.SHOWN);
            LogUtil.e("AlgorithmParams", "can not found matched filled Ad");
        } else {
            adShowRecord = AdShowRecordJson.recordShown(matchAdEvent, adUnit);
        }
        String adType = adUnit.getAdType().getName();
        synchronized (latestShownAds) {
            List<AdShowRecord> records = latestShownAds.get(adType);

            if (records == null) {
                records = new ArrayList<>();
                latestShownAds.put(adType, records);
            } else {
                // Drops one oldest entry only when the list already exceeds MAX_EVENT_COUNT, so
                // after the add it can hold MAX_EVENT_COUNT + 1 records; trimAndPrune caps it on
                // read.
                if (records.size() > MAX_EVENT_COUNT) {
                    records.remove(0);
                }
            }
            records.add(adShowRecord);
        }
        // Copy captured by the lambda; the save runs later, after the record is already visible in
        // memory.
        AdShowRecord finalAdShowRecord = adShowRecord;
        ThreadUtils.runOnSingleThread(() -> saveToStorage(adType, finalAdShowRecord));
    }

    /**
     * Does nothing before init; getLatestEvents calls it before the one-time load.
     */
    public void flushStorage() {
        if (null != storage) {
            storage.flush();
        }
    }

    /**
     * @return 每个类型都是空数组:
     * {
     * "rewarded": [], "interstitial": [], "banner": []
     * }
     */
    public JSONObject getFilledNotShownAds(AlgorithmConfigLoader.ConfigType type) {
        // Only the requested type, or all three for CONFIG_TYPE_ALL, gets a key; an exception from
        // put is swallowed and the keys added so far are returned.
        JSONObject filledNotShowAds = new JSONObject();
        try {
            if (type == AlgorithmConfigLoader.ConfigType.CONFIG_TYPE_ALL || type == AlgorithmConfigLoader.ConfigType.CONFIG_TYPE_REWARDED) {
                filledNotShowAds.put(AdType.REWARDED.getName(), emptyAdArray(AdType.REWARDED.getName()));
            }
            if (type == AlgorithmConfigLoader.ConfigType.CONFIG_TYPE_ALL || type == AlgorithmConfigLoader.ConfigType.CONFIG_TYPE_INTERSTITIAL) {
                filledNotShowAds.put(AdType.INTERSTITIAL.getName(), emptyAdArray(AdType.INTERSTITIAL.getName()));
            }
            if (type == AlgorithmConfigLoader.ConfigType.CONFIG_TYPE_ALL || type == AlgorithmConfigLoader.ConfigType.CONFIG_TYPE_BANNER) {
                filledNotShowAds.put(AdType.BANNER.getName(), emptyAdArray(AdType.BANNER.getName()));
            }
        } catch (Throwable throwable) {
        }
        LogUtil.i("AlgorithmParams", "filledNotShowAds:"
            + filledNotShowAds);
        return filledNotShowAds;
    }

    /**
     * @return 3个类型的latest事件的json：
     * {
     * "rewarded": [],
     * "interstitial": [EVENT1, EVENT2,...],
     * "banner": [EVENT1, EVENT2,...]
     * }
     */
    public JSONObject getLatestEvents(AlgorithmConfigLoader.ConfigType type) {
        // Falls back to the application from AppStatus when nothing called init earlier.
        if (!initialized) {
            init(AppStatus.getInstance().getApplication());
        }

        flushStorage();
        if (!cacheLoaded) {
            loadFromStorage();
        }
        JSONObject latestEventsObj = new JSONObject();
        try {
            // Same type selection as getFilledNotShownAds; a JSON error leaves the object with the
            // keys added so far.
            if (type == AlgorithmConfigLoader.ConfigType.CONFIG_TYPE_ALL || type == AlgorithmConfigLoader.ConfigType.CONFIG_TYPE_REWARDED) {
                latestEventsObj.put(AdType.REWARDED.getName(), latestEventsFor(AdType.REWARDED.getName()));
            }
            if (type == AlgorithmConfigLoader.ConfigType.CONFIG_TYPE_ALL || type == AlgorithmConfigLoader.ConfigType.CONFIG_TYPE_INTERSTITIAL) {
                latestEventsObj.put(AdType.INTERSTITIAL.getName(), latestEventsFor(AdType.INTERSTITIAL.getName()));
            }
            if (type == AlgorithmConfigLoader.ConfigType.CONFIG_TYPE_ALL || type == AlgorithmConfigLoader.ConfigType.CONFIG_TYPE_BANNER) {
                latestEventsObj.put(AdType.BANNER.getName(), latestEventsFor(AdType.BANNER.getName()));
            }
        } catch (Throwable throwable) {
        }
        LogUtil.i("AlgorithmParams", "latestEventsObj:"
            + latestEventsObj);
        return latestEventsObj;
    }

    public void init(Context context) {
        // A call made after initialized is set keeps the first storage and ignores the new
        // context.
        if (initialized) return;
        // Storage is set before the volatile flag, so a thread that sees initialized also sees it.
        storage = new AdRecordStorage(context);
        initialized = true;
    }

    /**
     * Marks only the newest shown record of the unit's type as clicked, without comparing ad unit
     * ids, then schedules storage.remove for that type on the single background thread; the
     * in-memory list keeps the record with its flag set.
     */
    public void onClicked(AdUnit adUnit) {
        if (!initialized) return;
        synchronized (latestShownAds) {
            String adType = adUnit.getAdType().getName();
            if (null == latestShownAds.get(adType)){
                return;
            }
            List<AdShowRecord> records = latestShownAds.get(adType);
            if (CheckUtil.isListNullOrEmpty(records)) {
                return;
            }
            AdShowRecord adShowRecord = records.get(records.size() - 1);
            // 最新一条展示记录在尾部，把它标记为已点击
            adShowRecord.setClicked(true);

            ThreadUtils.runOnSingleThread(() -> removeFromStorage(adType));
        }
    }

}
