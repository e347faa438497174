/*
 * Loads each loadable unit of the ad group in one pass, starting every load without waiting for
 * its result, and then reloads single units as their events arrive. load() picks the units that
 * canLoad accepts, cancels their pending retries and passes them to loadAll, which runs innerLoad
 * for each. onEvent handles the follow-up: a LOAD_ERROR queues one delayed retry for that unit on
 * the UI thread, and any other event reloads the unit at once. retryTasks is shared by onEvent,
 * cancelRetry, retryLoad and load, so each unit id has at most one queued retry.
 */
package ads.group;

import android.util.Log;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.stats.AdConfig2;
import ad.stats.AdIdHelper;
import ad.stats.AdLoaderFactory;
import ad.stats.AdUnit;
import ad.stats.DataRepository;
import ads.adapter.AdapterRepository;
import base.AdBase;

/**
 * msp专用加载器
 *
 * 加载逻辑：逐个请求
 * 特点：加载失败重试，adunit 不变时也需要可以重试
 */
public class MspAdGroupLoader extends AdGroupLoader {
    /**
     * Holds the queued retry Runnable for each ad unit id, so the same instance can later be
     * removed from the UI thread queue; an entry is removed when it runs or is cancelled.
     */
    private final Map<String, Runnable> retryTasks = new HashMap<>();

    protected MspAdGroupLoader(AdConfig2 config, AdLoaderFactory factory, AdBase adBase) {
        super(config, factory, adBase);
    }

    /**
     * 取消重试
     */
    private void cancelRetry(AdUnit adUnit) {
        // Removes the map entry before cancelling, so the map and the UI queue stay in step; an id
        // with no queued retry is a no-op.
        Runnable task = retryTasks.remove(adUnit.getAdUnitId());
        if (task != null) {
            ThreadUtils.removeUiThreadCallbacks(task);
        }
    }

    /**
     * 所有广告单元进行加载
     */
    private void loadAll(List<AdUnit> adUnitList) {
        //首次加载
        factory.prepare();

        // prepare ran once above for the whole batch, so each unit below passes needPrepare false.
        for (AdUnit adUnit : adUnitList) {

            // A unit is registered with AdIdHelper only the first time it is seen; onNewRequest
            // registers without this check.
            if (!AdIdHelper.getInstance().contains(adUnit)) {
                AdIdHelper.getInstance().put(adUnit);
            }

            innerLoad(adUnit, false);
        }
    }

    /**
     * 加载流程封装
     */
    private void innerLoad(AdUnit adUnit, boolean needPrepare) {
        // Retries and event reloads pass true because they run outside loadAll and its single
        // prepare call.
        if (needPrepare) {
            factory.prepare();
        }

        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_MspAdGroupLoader", "innerLoad  adUnitId " + adUnit.getAdUnitId() + "  :  " + adUnit.getPlatform());
        }
        // The adapter is picked by the unit's platform and initialised before the background
        // check, so it is initialised even when the load is refused.
        Adapter adapter = AdapterRepository.getInstance().getAdapter(adUnit.getPlatform());
        AdapterRepository.getInstance().initAdapter(adapter);

        // In the background no load is started, and the refusal is reported through the same
        // onLoadError path as a failed load.
        if (AppStatus.getInstance().isAppInBackground()) {
            factory.onLoadError(adUnit.getAdUnitId(), AdIdHelper.getInstance().getLoadInfo(adUnit.getAdUnitId()),
                    AdError.AppInBackground);
            return;
        }
        // The unit is marked as loading before the call; the catch below reports the error but
        // does not undo this mark.
        AdIdHelper.getInstance().markLoading(adUnit);
        try {
            long startTime = System.currentTimeMillis();
            factory.load(adapter, adUnit);
            // diff is only the time spent inside the factory.load call itself.
            long diff = System.currentTimeMillis() - startTime;
            if (LogUtil.isShowLog()) {
                LogUtil.i("ADSDK_MspAdGroupLoader", "innerLoad  real load diff duration :  " + diff);
            }
        } catch (Throwable throwable) {
            // Any Throwable, Errors included, becomes an AdLoadFail error that carries the
            // exception message.
            factory.onLoadError(adUnit.getAdUnitId(), AdIdHelper.getInstance().getLoadInfo(adUnit.getAdUnitId()),
                    AdError.AdLoadFail.createExtraMsgError(throwable.getMessage()));
        }
    }

    /**
     * 重试
     */
    private void retryLoad(String adUnitId, AdUnit adUnit) {
        // The entry is dropped before the reload, so the map keeps only retries that have not run
        // yet.
        retryTasks.remove(adUnitId);
        innerLoad(adUnit, true);
    }

    /**
     * 广告事件发生
     */
    @Override
    public void onEvent(String adUnitId, AdEventType event) {

        // Once the config has switched, events are ignored, so no retry or reload is started for
        // this group.
        if (isConfigSwitched()) {
            LogUtil.i("ADSDK_MspAdGroupLoader", "has switch config, msp group is not in new config, stop load");
            return;
        }

        // The unit is looked up by id and must still be in the current group's unit list, checked
        // with contains, before it is reloaded.
        AdUnit adUnit = DataRepository.getInstance().getAdUnit(adUnitId);
        List<AdUnit> units = adGroup.getAdUnits();
        //广告单元已不在当前配置中，不再重新加载
        if (!units.contains(adUnit)) {
            Log.d("ADSDK_MspAdGroupLoader", "reload stop, adUnitId："+ adUnit.getAdUnitId() + " is not new id");
            return;
        }

        // Example: an error at time t queues a retry at t+60000 ms; a second error before then
        // cancels that task and queues a new one 60 s after the second error.
        if (event == AdEventType.LOAD_ERROR) {
            // 60秒后重试
            long delay = 60 * 1000;
            Runnable retryTask = () -> retryLoad(adUnitId, adUnit);
            cancelRetry(adUnit);
            retryTasks.put(adUnitId, retryTask);
            ThreadUtils.runOnUiThreadDelay(retryTask, delay);
        } else {
            // Every event other than LOAD_ERROR reloads the unit at once, with prepare.
            innerLoad(adUnit, true);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh is a full load pass, so only units that canLoad accepts are reloaded.
        load();
    }

    @Override
    public void onNewRequest(String adUnitId) {
        // Registers the unit again each time, even if AdIdHelper already holds it.
        AdUnit adUnit = DataRepository.getInstance().getAdUnit(adUnitId);
        AdIdHelper.getInstance().put(adUnit);
    }

    @Override
    public void load() {
        List<AdUnit> list = new ArrayList<>();
        // The group is read again on each load; onEvent checks unit membership against this stored
        // group.
        adGroup = adBase.getAdGroup();
        for (AdUnit adUnit : adGroup.getAdUnits()) {
            // A unit that canLoad rejects keeps any queued retry; only units that are about to
            // load have theirs cancelled.
            if (canLoad(adUnit)) {
                // 加载开始，取消该单元的重试任务
                cancelRetry(adUnit);
                list.add(adUnit);
            }
        }
        // With no loadable unit, prepare is not called and nothing is loaded.
        if (list.isEmpty()) {
            if (LogUtil.isShowLog()) {
                Log.d("ADSDK_MspAdGroupLoader", "load :" + config.getId() + " , is loading or fill just wait");
            }
            return;
        }
        if (LogUtil.isShowLog()) {
            Log.d("ADSDK_MspAdGroupLoader", "load :" + config.getId() + " , adUnitList : " + list.size());

        }

        loadAll(list);
    }

}
