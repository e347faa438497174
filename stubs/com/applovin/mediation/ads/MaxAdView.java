/*
 * Stand-in for the AppLovin MAX SDK's banner view (outside code that can't be had here). There is
 * no network: loadAd fills the view and reports it loaded; the impression, and so its revenue,
 * comes once the view is on screen (attached to a window). Callbacks arrive on the main thread,
 * posted.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxAdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd unpaidAd;

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        handler.post(() -> {
            MaxAd ad = new MaxAd(adUnitId, format, null, FullscreenAdStandIn.ECPM / 1000);
            unpaidAd = ad;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            if (isAttachedToWindow()) {
                payRevenue();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(this::payRevenue);
    }

    private void payRevenue() {
        if (unpaidAd != null && revenueListener != null) {
            revenueListener.onAdRevenuePaid(unpaidAd);
        }
        unpaidAd = null;
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
    }
}
