/*
 * Loads the group's units one at a time, in list order: loadFromStart starts the first unit, and
 * each LOAD_ERROR event starts the unit after the one that failed. When every unit has failed, or
 * the failed unit is the last one, the whole chain restarts after a backoff that doubles up to 64
 * s. Any other event restarts from the first unit. requestId tags every unit of a pass,
 * pendingReload records an event that was dropped after a config switch so that the next onRefresh
 * restarts the chain, and retryCount drives the backoff until onRetryReset sets it back to 0.
 */
package ads.group;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import ad.stats.AdConfig2;
import ad.stats.AdIdHelper;
import ad.stats.AdLoaderFactory;
import ad.stats.AdUnit;
import ads.adapter.AdapterRepository;
import base.AdBase;

/**
 * 瀑布流广告加载器
 * <p>
 * 加载逻辑：逐个等待加载完毕（等到结果，无论是失败还是成功）之后再继续加载下一个
 * 特点：加载失败重试，adunit 不变时也需要可以重试
 * <p>
 * 该类不是线程安全的，需要再调用方处理线程同步问题
 */
public class WaterfallAdGroupLoader extends AdGroupLoader {

    /**
     * Stays null until load() or onNewRequest sets it, so a loadFromStart before then tags the
     * units with null.
     */
    private String requestId;
    /**
     * Set when an event is dropped after a config switch; loadFromStart clears it.
     */
    private boolean pendingReload;
    private int retryCount = 0;

    protected WaterfallAdGroupLoader(AdConfig2 config, AdLoaderFactory factory, AdBase adBase) {
        super(config, factory, adBase);
    }

    /**
     * Queued reloads are not kept anywhere, so repeated calls queue several loadFromStart runs.
     */
    private void scheduleReload() {
        // 2s, 4s, 8s, 16s, 32s, 64s, 64s, ...
        retryCount++;
        // Example: retryCount 1 gives 2000 ms, 3 gives 8000 ms, and 6 or more gives 64000 ms; the
        // power-of-two doubles are exact, so the cast loses nothing.
        long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
        LogUtil.i("ADSDK_WaterfallAdGroupLoader", "delayReLoad, time: " + delay);
        ThreadUtils.runOnUiThreadDelay(this::loadFromStart, delay);
    }

    /**
     * 找到下一个加载单元
     */
    private AdUnit nextAdUnit(String adUnitId) {
        // The loop stops before the last index, so the last unit and an unknown id both give null.
        // Example: for [A, B, C], B gives C and C gives null.
        List<AdUnit> units = adGroup.getAdUnits();
        for (int i = 0; i < units.size() - 1; i++) {
            if (units.get(i).getAdUnitId().equals(adUnitId)) {
                return units.get(i + 1);
            }
        }
        return null;
    }

    /**
     * Returns the first unit that needReload accepts, or null; onRefresh only checks whether this
     * is null.
     */
    private AdUnit firstLoadable() {
        for (AdUnit adUnit : adGroup.getAdUnits()) {
            if (needReload(adUnit)) {
                return adUnit;
            }
        }
        return null;
    }

    /**
     * 加载流程封装
     *
     * @param needPrepare 是否首次加载（首次加载执行加载前准备操作）
     */
    private void innerLoad(AdUnit adUnit, boolean needPrepare) {
        // Only loadFromStart passes true; moving on to the next unit skips prepare.
        if (needPrepare) {
            // 首次加载
            factory.prepare();
        }

        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_WaterfallAdGroupLoader", "innerLoad  adUnitId " + adUnit.getAdUnitId() + "  :  " + adUnit.getPlatform());
        }
        // The platform adapter is initialised before the background check.
        Adapter adapter = AdapterRepository.getInstance().getAdapter(adUnit.getPlatform());
        AdapterRepository.getInstance().initAdapter(adapter);

        // In the background the unit is not loaded and AppInBackground is reported through
        // onLoadError.
        if (AppStatus.getInstance().isAppInBackground()) {
            factory.onLoadError(adUnit.getAdUnitId(), AdIdHelper.getInstance().getLoadInfo(adUnit.getAdUnitId()),
                    AdError.AppInBackground);
            return;
        }
        // The loading mark is set before the call and is kept if the call throws.
        AdIdHelper.getInstance().markLoading(adUnit);
        try {
            long startTime = System.currentTimeMillis();
            factory.load(adapter, adUnit);
            long diff = System.currentTimeMillis() - startTime;
            if (LogUtil.isShowLog()) {
                LogUtil.i("ADSDK_WaterfallAdGroupLoader", "innerLoad  real load diff duration :  " + diff);
            }
        } catch (Throwable throwable) {
            // Any Throwable is reported as an AdLoadFail error with its message.
            factory.onLoadError(adUnit.getAdUnitId(), AdIdHelper.getInstance().getLoadInfo(adUnit.getAdUnitId()),
                    AdError.AdLoadFail.createExtraMsgError(throwable.getMessage()));
        }
    }

    /**
     * Replaces the id with a random UUID; units receive it only at the next loadFromStart.
     */
    private void refreshRequestId() {
        this.requestId = UUID.randomUUID().toString();
    }

    /**
     * 广告事件发生
     */
    @Override
    public void onEvent(String adUnitId, AdEventType event) {
        // The event is dropped, but the flag makes the next onRefresh restart the chain.
        if (isConfigSwitched()) {
            LogUtil.i("ADSDK_WaterfallAdGroupLoader", "has switch config, waterfall group is not in new config, stop load");
            pendingReload = true;
            return;
        }

        if (event == AdEventType.LOAD_ERROR) {
            // The all-failed check comes first, so a full restart wins over moving to the next
            // unit.
            if (isAllFailed()) {
                // 所有 adUnit 都失败了，重试整个流程
                scheduleReload();
                return;
            }

            AdUnit adUnit = nextAdUnit(adUnitId);
            if (adUnit == null) {
                // 没有下一个 adUnit，重试整个流程
                scheduleReload();
            } else {
                // If the next unit is busy or filled, the chain stops here and no reload is
                // scheduled.
                if (canLoad(adUnit)) {
                    LogUtil.i("ADSDK_WaterfallAdGroupLoader", "loadNext: " + adUnit.getAdUnitId());
                    innerLoad(adUnit, false);
                } else {
                    LogUtil.i("ADSDK_WaterfallAdGroupLoader", "stop loadNext: " + adUnit.getAdUnitId() + " is loading or fill");
                }
            }
        } else {
            // Any event other than LOAD_ERROR restarts the chain from the first unit.
            loadFromStart();
        }
    }

    /**
     * 如果是待加载，则直接加载
     */
    @Override
    public void onRefresh() {
        // A dropped event takes precedence over the firstLoadable check and always restarts the
        // chain.
        if (pendingReload) {
            loadFromStart();
            return;
        }
        AdUnit u = firstLoadable();
        if (u != null) {
            loadFromStart();
        }
    }

    @Override
    public void onNewRequest(String adUnitId) {
        refreshRequestId();
    }

    @Override
    public void onRetryReset(String adUnitId) {
        // Resets the backoff, so the next scheduled reload waits 2 s; a reload is queued only if
        // all units have failed.
        retryCount = 0;
        if (isAllFailed()) {
            scheduleReload();
        }
    }

    /**
     * 加载
     */
    @Override
    public void load() {
        // 开始加载
        refreshRequestId();
        loadFromStart();
    }

    /**
     * 瀑布流开始加载
     */
    public void loadFromStart() {
        // The group is fetched again and refreshed before the units are tagged with the current
        // request id.
        adGroup = adBase.getAdGroup();
        adGroup.refresh();
        for (AdUnit adUnit : adGroup.getAdUnits()) {
            AdIdHelper.getInstance().setRequestId(adUnit, requestId);
        }

        // The group must hold at least one unit, because get(0) throws on an empty list.
        AdUnit adUnit = adGroup.getAdUnits().get(0);
        // The flag is cleared even if the first unit cannot load, so a dropped event triggers only
        // one restart.
        pendingReload = false;
        // Only the first unit is started here; later units are started one by one from onEvent.
        if (canLoad(adUnit)) {
            LogUtil.i("ADSDK_WaterfallAdGroupLoader", "loadFormFirstAdUnit: " + adUnit.getAdUnitId());
            innerLoad(adUnit, true);
        } else {
            LogUtil.i("ADSDK_WaterfallAdGroupLoader", "stop loadFormFirstAdUnit: " + adUnit.getAdUnitId() + " is loading or fill");
        }
    }

}
