/*
 * Loads each loadable unit of the ad group once, in one pass: load() collects the units that
 * canLoad accepts, and loadAll calls prepare once and then starts each unit through innerLoad
 * without waiting for results. onEvent, onRefresh and onNewRequest do nothing, so a unit is loaded
 * again only when load() is called again, and a failed unit is never retried by this class.
 */
package ads.group;

import android.util.Log;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import ad.stats.AdConfig2;
import ad.stats.AdIdHelper;
import ad.stats.AdLoaderFactory;
import ad.stats.AdUnit;
import ads.adapter.AdapterRepository;
import base.AdBase;

/**
 * Odeeo 广告加载器
 * <p>
 * 加载逻辑：逐个加载
 * 特点：加载失败不重试，固这种 adunit 不变时也不进行重复加载的。
 */
public class OdeeoAdGroupLoader extends AdGroupLoader {

    /**
     * Keeps no state of its own; everything it uses comes from the base class.
     */
    protected OdeeoAdGroupLoader(AdConfig2 config, AdLoaderFactory factory, AdBase adBase) {
        super(config, factory, adBase);
    }

    /**
     * 所有广告单元进行加载
     */
    private void loadAll(List<AdUnit> adUnitList) {
        //首次加载
        factory.prepare();

        // The single prepare above covers the whole batch, so each unit passes needPrepare false.
        for (AdUnit adUnit : adUnitList) {

            // The unit is registered with AdIdHelper only if it is not already there.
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
        // Only callers outside loadAll would pass true; loadAll always passes false.
        if (needPrepare) {
            factory.prepare();
        }

        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_OdeeoAdGroupLoader", "innerLoad  adUnitId " + adUnit.getAdUnitId() + "  :  " + adUnit.getPlatform());
        }
        // The adapter is chosen by platform and initialised even if the background check below
        // then refuses the load.
        Adapter adapter = AdapterRepository.getInstance().getAdapter(adUnit.getPlatform());
        AdapterRepository.getInstance().initAdapter(adapter);

        // A load in the background is not started; it is reported as an AppInBackground error
        // through onLoadError.
        if (AppStatus.getInstance().isAppInBackground()) {
            factory.onLoadError(adUnit.getAdUnitId(), AdIdHelper.getInstance().getLoadInfo(adUnit.getAdUnitId()),
                    AdError.AppInBackground);
            return;
        }
        // The loading mark is set before the call and is not cleared in the catch below.
        AdIdHelper.getInstance().markLoading(adUnit);
        try {
            long startTime = System.currentTimeMillis();
            factory.load(adapter, adUnit);
            long diff = System.currentTimeMillis() - startTime;
            if (LogUtil.isShowLog()) {
                LogUtil.i("ADSDK_OdeeoAdGroupLoader", "innerLoad  real load diff duration :  " + diff);
            }
        } catch (Throwable throwable) {
            // Any Throwable from the load becomes an AdLoadFail error that carries its message.
            factory.onLoadError(adUnit.getAdUnitId(), AdIdHelper.getInstance().getLoadInfo(adUnit.getAdUnitId()),
                    AdError.AdLoadFail.createExtraMsgError(throwable.getMessage()));
        }
    }


    /**
     * 广告事件发生
     */
    @Override
    public void onEvent(String adUnitId, AdEventType event) {
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onNewRequest(String adUnitId) {
    }

    @Override
    public void load() {
        List<AdUnit> list = new ArrayList<>();
        // The group is read again from adBase on each load.
        adGroup = adBase.getAdGroup();

        for (AdUnit adUnit : adGroup.getAdUnits()) {
            // Units that canLoad rejects are skipped.
            if (canLoad(adUnit)) {
                list.add(adUnit);
            }
        }
        // With an empty list, prepare is not called and the method returns.
        if (list.isEmpty()) {
            if (LogUtil.isShowLog()) {
                Log.d("ADSDK_OdeeoAdGroupLoader", "load :" + config.getId() + " , is loading or fill just wait");
            }
            return;
        }
        if (LogUtil.isShowLog()) {
            Log.d("ADSDK_OdeeoAdGroupLoader", "load :" + config.getId() + " , adUnitList : " + list.size());
        }

        loadAll(list);
    }

}
