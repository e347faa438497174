/*
 * Abstract base for MAX-mediated ads that runs load and show for interstitial, rewarded, native,
 * app-open and banner formats, leaving creation and display of the MAX objects to subclasses. A
 * load reuses the object already kept for the unit, creates one once the adapter is initialised,
 * or defers through cacheLoad until initialisation reports success or failure. Subclasses report a
 * finished load through onAdLoadSuccess, which puts the ad into readyAds, and each show call takes
 * it out again. Native and banner shows also destroy whatever was shown before for that unit. All
 * maps are keyed by unitId, so a unit id must stay with one format or the casts fail.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.os.Bundle;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import adload.MaxLoadHelper;

public abstract class MaxMediationAdapter extends MediationAdapter {

    // 需自己管理生命周期的广告类型
    protected final Map<String, Object> loadedAds = new HashMap<>();
    /**
     * Loaded ads awaiting show. Only onAdLoadSuccess fills it and the show methods empty it, so a
     * unit counts as ready from load success until its next show.
     */
    protected final Map<String, Object> readyAds = new HashMap<>();
    /**
     * The native MaxAd or banner MaxAdView currently displayed for each unit, kept so the next
     * show can destroy it. Interstitial, rewarded and app-open shows never write here.
     */
    protected final Map<String, Object> shownAds = new HashMap<>();

    @Override
    public boolean canLoad(String unitId) {
        // A unit can load only when nothing is waiting in readyAds and it is not in mRunningSet. A
        // second request while an ad is ready or in flight is therefore refused.
        return !readyAds.containsKey(unitId) && !mRunningSet.contains(unitId);
    }

    // prepare方法，
    // 创建广告对象放入loadedAds等待加载，如果创建失败则直接回调fail
    private void prepareInterstitialAd(String unitId, Map<String, Object> extras) {
        // Only creates and stores the object. Nothing in this class calls loadAd or
        // notifyNetworkRequest on this path. A null from the create method ends the request at
        // once with a load error.
        MaxInterstitialAd ad = createInterstitialAd(unitId, extras);
        if (ad != null) {
            loadedAds.put(unitId, ad);
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId),
                    AdError.AdLoadFail.createExtraMsgError("maxInterstitialAd is null"));
        }
    }

    private void prepareRewardedAd(String unitId, Map<String, Object> extras) {
        MaxRewardedAd ad = createRewardedAd(unitId, extras);
        if (ad != null) {
            loadedAds.put(unitId, ad);
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId),
                    AdError.AdLoadFail.createExtraMsgError("MaxRewardedAd is null"));
        }
    }

    /**
     * Unlike the other prepare methods, this takes the request id from the caller instead of
     * looking it up by unit id.
     */
    private void prepareNativeAd(String unitId, String adRequestId, Map<String, Object> extras) {
        MaxNativeAdLoader ad = createNativeAdLoader(unitId, adRequestId, extras);
        if (ad != null) {
            loadedAds.put(unitId, ad);
        } else {
            notifyLoadError(unitId, adRequestId, AdError.AdLoadFail.createExtraMsgError("MaxNativeAd is null"));
        }
    }

    private void prepareAppOpenAd(String unitId, Map<String, Object> extras) {
        MaxAppOpenAd ad = createAppOpenAd(unitId, extras);
        if (ad != null) {
            loadedAds.put(unitId, ad);
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId),
                    AdError.AdLoadFail.createExtraMsgError("maxAppOpenAd is null"));
        }
    }

    // create方法
    // 返回null认为是创建失败，会调用notifyLoadError方法
    public abstract MaxInterstitialAd createInterstitialAd(String unitId, Map<String, Object> extras);

    public abstract MaxRewardedAd createRewardedAd(String unitId, Map<String, Object> extras);

    public abstract MaxNativeAdLoader createNativeAdLoader(String unitId, String adRequestId, Map<String, Object> extras);

    public abstract MaxAppOpenAd createAppOpenAd(String unitId, Map<String, Object> extras);

    /**
     * Banners are never stored in loadedAds by this class. Whatever reaches onAdLoadSuccess for a
     * banner unit must be a MaxAdView, because showBannerAd casts it to one.
     */
    public abstract void createBannerAd(String unitId, String adRequestId, BannerSize size, Map<String, Object> extras);

    /**
     * Callback target for cacheLoad. On success it runs the same prepare step as the initialised
     * path; on failure the cache error is passed on unchanged as the load error.
     */
    private void handleInterstitialCacheResult(String unitId, RequestAd adRequest, boolean cacheSuccess, AdError error) {
        if (cacheSuccess) {
            prepareInterstitialAd(unitId, adRequest.getExtras());
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId), error);
        }
    }

    private void handleRewardedCacheResult(String unitId, RequestAd adRequest, boolean cacheSuccess, AdError error) {
        if (cacheSuccess) {
            prepareRewardedAd(unitId, adRequest.getExtras());
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId), error);
        }
    }

    private void handleNativeCacheResult(String unitId, String adRequestId, Map<String, Object> extras, boolean cacheSuccess, AdError error) {
        if (cacheSuccess) {
            prepareNativeAd(unitId, adRequestId, extras);
        } else {
            notifyLoadError(unitId, adRequestId, error);
        }
    }

    /**
     * On cache success a banner goes straight to createBannerAd, matching loadBannerAd's
     * initialised path.
     */
    private void handleBannerCacheResult(String unitId, String adRequestId, BannerSize size, Map<String, Object> extras, boolean cacheSuccess, AdError error) {
        if (cacheSuccess) {
            createBannerAd(unitId, adRequestId, size, extras);
        } else {
            notifyLoadError(unitId, adRequestId, error);
        }
    }

    private void handleAppOpenCacheResult(String unitId, RequestAd adRequest, boolean cacheSuccess, AdError error) {
        if (cacheSuccess) {
            prepareAppOpenAd(unitId, adRequest.getExtras());
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId), error);
        }
    }

    @Override
    public void loadInterstitialAd(RequestAd adRequest, Adapter.IAdLoadListener adLoadListener) {
        setupLoadParameters(adRequest, adLoadListener);
        String unitId = adRequest.getUnitId();

        // Reuse branch. Only this branch calls MaxLoadHelper and loadAd and reports
        // notifyNetworkRequest. For example, the first load of unit u1 before init is queued, then
        // creates and stores the ad. The next load of u1 finds it in loadedAds and simply reloads
        // the same object.
        if (loadedAds.containsKey(unitId)) {
            LogUtil.i("ADSDK_MaxMediationAdapter", "MaxInterstitialAd is not null, only need to load");
            MaxInterstitialAd maxInterstitialAd = (MaxInterstitialAd) loadedAds.get(unitId);
            if (maxInterstitialAd != null) {
                MaxLoadHelper.beforeLoadInterstitial(getApplicationCtx(), maxInterstitialAd);
                maxInterstitialAd.loadAd();
            }
            notifyNetworkRequest(unitId, getAdRequestId(unitId));
        } else if (isInit) {
            prepareInterstitialAd(unitId, adRequest.getExtras());
        } else {
            // Before initialisation the request is queued through cacheLoad. The lambda captures
            // adRequest, so its extras are read only when the cache result arrives.
            cacheLoad(unitId, (success, error) -> handleInterstitialCacheResult(unitId, adRequest, success, error));
        }
    }

    @Override
    public void loadRewardedVideoAd(RequestAd adRequest, Adapter.IAdLoadListener adLoadListener) {
        setupLoadParameters(adRequest, adLoadListener);
        String unitId = adRequest.getUnitId();

        if (loadedAds.containsKey(unitId)) {
            LogUtil.i("ADSDK_MaxMediationAdapter", "MaxRewardedAd is not null, only need to load");
            MaxRewardedAd maxRewardedAd = (MaxRewardedAd) loadedAds.get(unitId);
            if (maxRewardedAd != null) {
                MaxLoadHelper.beforeLoadRewarded(getApplicationCtx(), maxRewardedAd);
                maxRewardedAd.loadAd();
            }
            notifyNetworkRequest(unitId, getAdRequestId(unitId));
        } else if (isInit) {
            prepareRewardedAd(unitId, adRequest.getExtras());
        } else {
            cacheLoad(unitId, (success, error) -> handleRewardedCacheResult(unitId, adRequest, success, error));
        }
    }

    @Override
    public void loadNativeAd(RequestAd adRequest, Adapter.IAdLoadListener adLoadListener) {
        setupLoadParameters(adRequest, adLoadListener);

        String unitId = adRequest.getUnitId();
        // Native and banner loads take the request id from the request itself, while the other
        // formats look it up by unit id.
        String adRequestId = adRequest.getAdRequestId();
        Map<String, Object> extras = adRequest.getExtras();

        if (loadedAds.containsKey(unitId)) {
            LogUtil.i("ADSDK_MaxMediationAdapter", "MaxNativeAdLoader is not null, not need to load");
            MaxNativeAdLoader maxNativeAdLoader = (MaxNativeAdLoader) loadedAds.get(unitId);
            if (maxNativeAdLoader != null) {
                MaxLoadHelper.beforeLoadNative(getApplicationCtx(), maxNativeAdLoader);
                maxNativeAdLoader.loadAd();
            }
            notifyNetworkRequest(unitId, adRequestId);
        } else if (isInit) {
            prepareNativeAd(unitId, adRequestId, extras);
        } else {
            cacheLoad(unitId, (success, error) -> handleNativeCacheResult(unitId, adRequestId, extras, success, error));
        }
    }

    @Override
    public void loadBannerAd(RequestAd adRequest, BannerSize size, Adapter.IAdLoadListener adLoadListener) {
        setupLoadParameters(adRequest, adLoadListener);

        String unitId = adRequest.getUnitId();
        String adRequestId = adRequest.getAdRequestId();
        Map<String, Object> extras = adRequest.getExtras();

        // Banners skip the reuse check, so each banner load calls createBannerAd again.
        if (isInit) {
            createBannerAd(unitId, adRequestId, size, extras);
        } else {
            cacheLoad(unitId, (success, error) -> handleBannerCacheResult(unitId, adRequestId, size, extras, success, error));
        }
    }

    @Override
    public void loadAppOpenAd(RequestAd adRequest, Adapter.IAdLoadListener adLoadListener) {
        setupLoadParameters(adRequest, adLoadListener);
        String unitId = adRequest.getUnitId();
        if (loadedAds.containsKey(unitId)) {
            LogUtil.i("ADSDK_MaxMediationAdapter", "MaxAppOpenAd is not null, only need to load");
            MaxAppOpenAd maxAppOpenAd = (MaxAppOpenAd) loadedAds.get(unitId);
            if (maxAppOpenAd != null) {
                MaxLoadHelper.beforeLoadAppOpen(getApplicationCtx(), maxAppOpenAd);
                maxAppOpenAd.loadAd();
            }
            notifyNetworkRequest(unitId, getAdRequestId(unitId));
        } else if (isInit) {
            prepareAppOpenAd(unitId, adRequest.getExtras());
        } else {
            cacheLoad(unitId, (success, error) -> handleAppOpenCacheResult(unitId, adRequest, success, error));
        }
    }

    // 保存加载成功的广告并通知加载成功
    public void onAdLoadSuccess(String unitId, String adRequestId, Object ad, Bundle extraData) {
        // Overwrites any ad already ready for the unit. The earlier one is dropped from the map
        // without being destroyed here.
        readyAds.put(unitId, ad);
        notifyLoadSuccess(unitId, adRequestId, extraData);
    }

    // 只负责展示广告
    public abstract void displayInterstitialAd(String unitId, MaxInterstitialAd ad);

    public abstract void displayRewardedAd(String unitId, MaxRewardedAd ad);

    public abstract void displayNativeAd(String unitId, MaxNativeAdLoader adLoader, MaxAd maxAd, ViewGroup container, int adStyle);

    public abstract void displayAppOpenAd(String unitId, MaxAppOpenAd ad);

    public abstract void displayBannerAd(String unitId, MaxAdView ad, ViewGroup container);

    @Override
    public void showInterstitialAd(String unitId, Adapter.IAdShowListener adShowListener) {
        super.showInterstitialAd(unitId, adShowListener);
        // The listener is registered before display, so callbacks fired while displaying can find
        // it.
        mAdShowListenerMap.put(unitId, adShowListener);
        // remove returns null when nothing is ready, and casting null succeeds, so
        // displayInterstitialAd must accept a null ad. Removing the entry first lets canLoad
        // accept the unit again.
        Object ad = readyAds.remove(unitId);
        displayInterstitialAd(unitId, (MaxInterstitialAd) ad);
    }

    @Override
    public void showRewardedVideoAd(String unitId, Adapter.IAdShowListener adShowListener) {
        super.showRewardedVideoAd(unitId, adShowListener);
        mAdShowListenerMap.put(unitId, adShowListener);
        // The same null rule as for interstitials applies to the rewarded ad passed to display.
        Object ad = readyAds.remove(unitId);
        displayRewardedAd(unitId, (MaxRewardedAd) ad);
    }

    @Override
    public void showNativeAd(String unitId, ViewGroup viewGroup, int adStyle, Adapter.IAdShowListener adShowListener) {
        super.showNativeAd(unitId, viewGroup, adStyle, adShowListener);
        mAdShowListenerMap.put(unitId, adShowListener);

        // This is checked before readyAds is touched. When the loader is missing, the ready ad
        // stays in readyAds and canLoad keeps refusing the unit.
        if (!loadedAds.containsKey(unitId)) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad loader is null"));
            return;
        }

        MaxNativeAdLoader adLoader = (MaxNativeAdLoader) loadedAds.get(unitId);

        // A null here means no load succeeded since the last show, and it ends the show with an
        // error instead of reaching displayNativeAd.
        Object ad = readyAds.remove(unitId);
        if (ad == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("native ad is null"));
            return;
        }

        MaxAd maxAd = (MaxAd) ad;

        // The previous native ad is destroyed through the same loader that produced it. For
        // example, a show of ad1 records it in shownAds. A later show of ad2 for the same unit
        // removes ad1, destroys it, then records ad2.
        Object dismissed = shownAds.remove(unitId);
        if (dismissed != null) {
            adLoader.destroy((MaxAd) dismissed);
        }
        shownAds.put(unitId, maxAd);

        displayNativeAd(unitId, adLoader, maxAd, viewGroup, adStyle);
    }

    @Override
    public void showAppOpenAd(String unitId, Adapter.IAdShowListener adShowListener) {
        super.showAppOpenAd(unitId, adShowListener);
        mAdShowListenerMap.put(unitId, adShowListener);
        // The same null rule as for interstitials applies to the app-open ad passed to display.
        Object ad = readyAds.remove(unitId);
        displayAppOpenAd(unitId, (MaxAppOpenAd) ad);
    }

    @Override
    public void showBannerAd(String unitId, ViewGroup viewGroup, Adapter.IAdShowListener adShowListener) {
        super.showBannerAd(unitId, viewGroup, adShowListener);
        mAdShowListenerMap.put(unitId, adShowListener);
        Object ad = readyAds.remove(unitId);
        if (ad == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("banner ad is null"));
            return;
        }

        // A ready value for a banner unit must be a MaxAdView, or this cast throws.
        MaxAdView adView = (MaxAdView) ad;
        // The banner view shown before is destroyed and the new view takes its place in shownAds.
        loadedAds.remove(unitId);
        Object dismissed = shownAds.remove(unitId);
        if (dismissed != null) {
            ((MaxAdView) dismissed).destroy();
        }
        shownAds.put(unitId, adView);

        // The view is displayed only after the old view is destroyed and the new one is recorded,
        // so at most one banner view per unit stays in shownAds.
        displayBannerAd(unitId, adView, viewGroup);
    }


}
