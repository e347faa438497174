package com.minovex.adsdk.common;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.common.util.AdError;

import java.util.Map;

/**
 * One ad network as the SDK drives it: init once, then load and show ads by unit id. Load results
 * reach the load listener given with the request, show results the show listener given with the
 * show.
 */
public interface Adapter {

    /**
     * @return the network name, as Platform's name field spells it
     */
    String getPlatform();

    void init(Context context, String appId, Map<String, Object> params, IInitListener initListener);

    /**
     * @return false while the unit is loading or holds a loaded ad not shown yet
     */
    boolean canLoad(String unitId);

    void loadInterstitialAd(RequestAd adRequest, IAdLoadListener adLoadListener);

    void loadRewardedVideoAd(RequestAd adRequest, IAdLoadListener adLoadListener);

    void loadNativeAd(RequestAd adRequest, IAdLoadListener adLoadListener);

    void loadBannerAd(RequestAd adRequest, BannerSize size, IAdLoadListener adLoadListener);

    void loadAppOpenAd(RequestAd adRequest, IAdLoadListener adLoadListener);

    void showInterstitialAd(String unitId, IAdShowListener adShowListener);

    void showRewardedVideoAd(String unitId, IAdShowListener adShowListener);

    void showNativeAd(String unitId, ViewGroup viewGroup, int adStyle, IAdShowListener adShowListener);

    void showAppOpenAd(String unitId, IAdShowListener adShowListener);

    void showBannerAd(String unitId, ViewGroup viewGroup, IAdShowListener adShowListener);

    interface IAdLoadListener {

        /** The network was asked for an ad. */
        void onNetworkRequest(String unitId, String adRequestId);

        void onLoadSuccess(String unitId, String adRequestId, Bundle extraData);

        void onLoadError(String unitId, String adRequestId, AdError adError);
    }

    interface IAdShowListener {

        void onShowSuccess(String unitId, Bundle extraData);

        void onShowError(String unitId, AdError adError);

        void onAdClick(String unitId, Bundle extraData);

        void onAdClose(String unitId, Bundle extraData);

        void onRewarded(String unitId, Bundle extraData);

        void onRevenuePaid(String unitId, Bundle revenueData);
    }
}
