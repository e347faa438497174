/*
 * MAX adapter. initSdk configures AppLovinSdk from the init params and reports success once MAX
 * finishes initializing. Each create method does the same steps in order: build one MAX ad type,
 * attach an AdListener and a wrapped RevenueListener, let MaxLoadHelper prepare it where it has a
 * step, start the load, then report the network request. Load callbacks hand the ad object to
 * onAdLoadSuccess or a converted error to notifyLoadError. The display methods show a ready ad or
 * report a show error. toBundle and toAdError turn MAX objects into the SDK's bundles and AdError.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.MaxSegment;
import com.applovin.mediation.MaxSegmentCollection;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;

import java.util.List;
import java.util.Map;

import adload.MaxLoadHelper;

/**
 * The AppLovin MAX adapter: creates and loads MAX ads, shows them, and turns MAX's callbacks into
 * the adapter's load and show callbacks. Revenue goes through AdRevenueListenerWrapper.
 */
public class MaxAdapter extends MaxMediationAdapter {

    /** MAX's error code for a request no network filled. */
    private static final int MAX_NO_FILL = 204;

    @Override
    public String getPlatform() {
        // The config string "applovinmax", the same value Platform.fromStr matches.
        return Platform.APPLOVINMAX.name;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initSdk(Context context, String appId, Map<String, Object> params, IInitListener initListener) {
        // params must hold the lists "allAdUnitIds", "disable_b2b_ad_unit_ids" and "allSegments";
        // a missing second or third list makes TextUtils.join or the loop below throw
        // NullPointerException.
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        sdk.getSettings().setInitializationAdUnitIds((List<String>) params.get("allAdUnitIds"));
        // Sent as one comma-joined string, e.g. ["a","b"] becomes "a,b".
        sdk.getSettings().setExtraParameter("disable_b2b_ad_unit_ids",
                TextUtils.join(",", (List<String>) params.get("disable_b2b_ad_unit_ids")));
        MaxSegmentCollection.Builder segments = MaxSegmentCollection.builder();
        // Each pair becomes one MaxSegment, with first as the segment key and second as its
        // values.
        for (Pair<Integer, List<Integer>> segment : (List<Pair<Integer, List<Integer>>>) params.get("allSegments")) {
            segments.addSegment(new MaxSegment(segment.first, segment.second));
        }
        // Only success is reported: nothing in initSdk calls onError, and the configuration MAX
        // passes back is not read.
        sdk.initialize(AppLovinSdkInitializationConfiguration.builder(appId)
                .setSegmentCollection(segments.build()).build(), configuration -> initListener.onSuccess());
    }

    @Override
    public MaxInterstitialAd createInterstitialAd(String unitId, Map<String, Object> extras) {
        MaxInterstitialAd ad = new MaxInterstitialAd(unitId, getApplicationCtx());
        ad.setListener(new AdListener(unitId, ad));
        ad.setRevenueListener(new AdRevenueListenerWrapper(new RevenueListener(unitId)));
        // The helper runs before loadAd so whatever it sets applies to this request.
        MaxLoadHelper.beforeLoadInterstitial(getApplicationCtx(), ad);
        ad.loadAd();
        // This signature has no request id, so it is read from mAdRequestIdMap;
        // setupLoadParameters must already have run for the unit or the id is null.
        notifyNetworkRequest(unitId, getAdRequestId(unitId));
        return ad;
    }

    @Override
    public MaxRewardedAd createRewardedAd(String unitId, Map<String, Object> extras) {
        MaxRewardedAd ad = MaxRewardedAd.getInstance(unitId, getApplicationCtx());
        ad.setListener(new AdListener(unitId, ad));
        ad.setRevenueListener(new AdRevenueListenerWrapper(new RevenueListener(unitId)));
        MaxLoadHelper.beforeLoadRewarded(getApplicationCtx(), ad);
        ad.loadAd();
        notifyNetworkRequest(unitId, getAdRequestId(unitId));
        return ad;
    }

    @Override
    public MaxNativeAdLoader createNativeAdLoader(String unitId, String adRequestId, Map<String, Object> extras) {
        MaxNativeAdLoader adLoader = new MaxNativeAdLoader(unitId, getApplicationCtx());
        // Unlike the other types, the loaded MaxAd is stored rather than the loader;
        // displayNativeAd later needs both loader and MaxAd to render.
        adLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                // The loaded MaxAd itself waits in readyAds; showNativeAd renders it.
                onAdLoadSuccess(unitId, getAdRequestId(unitId), ad, toBundle(ad));
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                // Reported under the captured unitId; the adUnitId argument is not read.
                notifyLoadError(unitId, getAdRequestId(unitId), toAdError(error));
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                notifyAdClick(unitId, toBundle(ad));
            }
        });
        adLoader.setRevenueListener(new AdRevenueListenerWrapper(new RevenueListener(unitId)));
        MaxLoadHelper.beforeLoadNative(getApplicationCtx(), adLoader);
        adLoader.loadAd();
        // Native and banner get their request id as an argument for this event, but their load
        // callbacks still look it up by unit id.
        notifyNetworkRequest(unitId, adRequestId);
        return adLoader;
    }

    @Override
    public MaxAppOpenAd createAppOpenAd(String unitId, Map<String, Object> extras) {
        MaxAppOpenAd ad = new MaxAppOpenAd(unitId, getApplicationCtx());
        ad.setListener(new AdListener(unitId, ad));
        ad.setRevenueListener(new AdRevenueListenerWrapper(new RevenueListener(unitId)));
        MaxLoadHelper.beforeLoadAppOpen(getApplicationCtx(), ad);
        ad.loadAd();
        notifyNetworkRequest(unitId, getAdRequestId(unitId));
        return ad;
    }

    @Override
    public void createBannerAd(String unitId, String adRequestId, BannerSize size, Map<String, Object> extras) {
        // Height decides the format and width is ignored: 300x250 gives MREC, the default 320x50
        // gives BANNER.
        MaxAdFormat format = size.getHeight() >= 250 ? MaxAdFormat.MREC : MaxAdFormat.BANNER;
        MaxAdView adView = new MaxAdView(unitId, format, getApplicationCtx());
        // The view itself is the ad object; this method returns nothing, so onAdLoaded passing
        // adView to onAdLoadSuccess is how the banner is handed on.
        adView.setListener(new AdListener(unitId, adView));
        adView.setRevenueListener(new AdRevenueListenerWrapper(new RevenueListener(unitId)));
        // Unlike the other formats, banners get no MaxLoadHelper step before loading.
        adView.loadAd();
        notifyNetworkRequest(unitId, adRequestId);
    }

    @Override
    public void displayInterstitialAd(String unitId, MaxInterstitialAd ad) {
        // A missing or not-ready ad becomes a show error without calling showAd; success is
        // reported later by onAdDisplayed.
        if (ad == null || !ad.isReady()) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("interstitial ad is not ready"));
            return;
        }
        ad.showAd();
    }

    @Override
    public void displayRewardedAd(String unitId, MaxRewardedAd ad) {
        if (ad == null || !ad.isReady()) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("rewarded ad is not ready"));
            return;
        }
        ad.showAd();
    }

    @Override
    public void displayNativeAd(String unitId, MaxNativeAdLoader adLoader, MaxAd maxAd, ViewGroup container, int adStyle) {
        // Style 1 is the larger template, any other the small one.
        MaxNativeAdView adView = new MaxNativeAdView(adStyle == 1 ? "medium_template_1" : "small_template_1",
                container.getContext());
        // On a failed render the container keeps its old views.
        if (!adLoader.render(adView, maxAd)) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("native ad render failed"));
            return;
        }
        // Old views are removed so the new ad replaces any previous one. Success is reported here
        // because native ads have no displayed callback in this code.
        container.removeAllViews();
        container.addView(adView);
        notifyShowSuccess(unitId, toBundle(maxAd));
    }

    @Override
    public void displayAppOpenAd(String unitId, MaxAppOpenAd ad) {
        if (ad == null || !ad.isReady()) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("app open ad is not ready"));
            return;
        }
        ad.showAd();
    }

    @Override
    public void displayBannerAd(String unitId, MaxAdView ad, ViewGroup container) {
        container.removeAllViews();
        // The view must not already have a parent, or addView throws IllegalStateException.
        container.addView(ad);
        notifyShowSuccess(unitId, new Bundle());
    }

    /**
     * The same four keys are produced for every event built from a MaxAd; ad_format is the
     * format's string form.
     */
    private static Bundle toBundle(MaxAd ad) {
        Bundle bundle = new Bundle();
        bundle.putString("network_name", ad.getNetworkName());
        bundle.putString("ad_format", String.valueOf(ad.getFormat()));
        bundle.putString("placement", ad.getPlacement());
        bundle.putDouble("revenue", ad.getRevenue());
        return bundle;
    }

    private static AdError toAdError(MaxError error) {
        Bundle extra = new Bundle();
        extra.putString("network_error_code", String.valueOf(error.getCode()));
        extra.putString("network_error_msg", error.getMessage());
        // Code 204 maps to NoFill, anything else to AdLoadFail. For example, MAX 204 with message
        // "No Fill" gives code 1001, "no fill: No Fill", and "204" under network_error_code.
        AdError base = error.getCode() == MAX_NO_FILL ? AdError.NoFill : AdError.AdLoadFail;
        // Built fresh instead of through createExtraMsgError, which would reuse the shared
        // constant's bundle; here each error carries its own network values.
        return new AdError(base.getCode(), base.getErrorMessage() + ": " + error.getMessage(), extra);
    }

    /**
     * MAX callbacks of one unit's interstitial, rewarded, app-open or banner ad; the ad object
     * itself is what waits in readyAds once loaded.
     */
    private class AdListener implements MaxRewardedAdListener {

        private final String unitId;
        /**
         * Passed to onAdLoadSuccess on load; the MaxAd arguments of the callbacks are only read
         * for their bundle data.
         */
        private final Object adObject;

        AdListener(String unitId, Object adObject) {
            this.unitId = unitId;
            this.adObject = adObject;
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            // The request id is read when the callback fires, so it is whatever id the unit's
            // latest setupLoadParameters stored.
            onAdLoadSuccess(unitId, getAdRequestId(unitId), adObject, toBundle(ad));
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            notifyLoadError(unitId, getAdRequestId(unitId), toAdError(error));
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            notifyShowSuccess(unitId, toBundle(ad));
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // Only MAX's message is kept here; its code is not carried over, unlike load errors.
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError(error.getMessage()));
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            notifyAdClose(unitId, toBundle(ad));
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            notifyAdClick(unitId, toBundle(ad));
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            Bundle extra = toBundle(ad);
            // The reward's label and amount are added to the ad's usual bundle.
            extra.putString("reward_label", reward.getLabel());
            extra.putInt("reward_amount", reward.getAmount());
            notifyRewarded(unitId, extra);
        }
    }

    /** Hands each paid revenue to the unit's show listener. */
    private class RevenueListener implements MaxAdRevenueListener {

        private final String unitId;

        RevenueListener(String unitId) {
            this.unitId = unitId;
        }

        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // Revenue reaches the unit's show listener with the same bundle keys as other events,
            // revenue among them.
            notifyRevenuePaid(unitId, toBundle(ad));
        }
    }
}
