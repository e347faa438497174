/*
 * Stand-in for the AppLovin MAX SDK's native ad loader (outside code that can't be had here).
 * There is no network: loadAd fills a native ad and reports it loaded; render puts it in a view
 * and pays its revenue; destroy drops an ad the loader gave out. Callbacks arrive on the main
 * thread, posted.
 */
package com.applovin.mediation.nativeAds;

import android.os.Handler;
import android.os.Looper;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.HashSet;
import java.util.Set;

public class MaxNativeAdLoader {

    private static final double ECPM = 2.5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final Set<MaxAd> liveAds = new HashSet<>();
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        handler.post(() -> {
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE, null, ECPM / 1000);
            liveAds.add(ad);
            if (listener != null) {
                listener.onNativeAdLoaded(null, ad);
            }
        });
    }

    /** Returns false when the ad was destroyed or did not come from this loader. */
    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (!liveAds.contains(ad)) {
            return false;
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        return true;
    }

    public void destroy(MaxAd ad) {
        liveAds.remove(ad);
    }

    public void destroy() {
        liveAds.clear();
        listener = null;
        revenueListener = null;
    }
}
