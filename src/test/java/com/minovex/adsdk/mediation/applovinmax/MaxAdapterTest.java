/*
 * Robolectric tests that drive MaxAdapter only through its adapter API and compare the callbacks
 * it makes against expected lists. Each listener call is appended to the shared events list as a
 * short string, and errors are also kept in lastError. Each test builds a fresh adapter, runs init
 * through the helper and idles the main looper so that posted callbacks have run before any
 * assertion. The tests cover loading and reloading, the canLoad gate, show errors, a load queued
 * before init, views placed into containers, and revenue forwarded by AdRevenueListenerWrapper.
 */
package com.minovex.adsdk.mediation.applovinmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The MAX adapter loads and shows ads through the adapter API and forwards revenue.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxAdapterTest {

    /** Every load and show callback, in order, as "callback unitId". */
    private final List<String> events = new ArrayList<>();
    /**
     * Holds the error from the most recent onLoadError or onShowError, so when several errors
     * arrive an assertion sees only the last one.
     */
    private AdError lastError;

    /**
     * Request and success entries include the adRequestId, so the expected lists can tell a first
     * load (r1) from a reload (r2) of the same unit.
     */
    private final Adapter.IAdLoadListener loadListener = new Adapter.IAdLoadListener() {
        @Override
        public void onNetworkRequest(String unitId, String adRequestId) {
            events.add("request " + unitId + " " + adRequestId);
        }

        @Override
        public void onLoadSuccess(String unitId, String adRequestId, Bundle extraData) {
            events.add("loaded " + unitId + " " + adRequestId);
        }

        @Override
        public void onLoadError(String unitId, String adRequestId, AdError adError) {
            lastError = adError;
            events.add("loadError " + unitId);
        }
    };

    /**
     * Every show entry carries the unit id only, so the order of entries within one idle is what
     * the tests compare.
     */
    private final Adapter.IAdShowListener showListener = new Adapter.IAdShowListener() {
        @Override
        public void onShowSuccess(String unitId, Bundle extraData) {
            events.add("shown " + unitId);
        }

        @Override
        public void onShowError(String unitId, AdError adError) {
            lastError = adError;
            events.add("showError " + unitId);
        }

        @Override
        public void onAdClick(String unitId, Bundle extraData) {
            events.add("click " + unitId);
        }

        @Override
        public void onAdClose(String unitId, Bundle extraData) {
            events.add("close " + unitId);
        }

        @Override
        public void onRewarded(String unitId, Bundle extraData) {
            events.add("rewarded " + unitId);
        }

        @Override
        public void onRevenuePaid(String unitId, Bundle revenueData) {
            // Bundle.getDouble gives 0.0 when the key is absent, so a revenue bundle without
            // "revenue" would log 0.0 and not fail here.
            events.add("revenue " + unitId + " " + revenueData.getDouble("revenue"));
        }
    };

    /**
     * Robolectric holds tasks posted to the main looper until they are run; this runs all of them,
     * so callbacks the adapter posted have reached the listeners.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only "inter" is passed in allAdUnitIds, yet other tests load "rw", "open", "native" and
     * "banner" and expect them to succeed. The init listener logs "init" or "initError", so "init"
     * leading an expected list means init succeeded before any request.
     */
    private void init(MaxAdapter adapter) {
        Map<String, Object> params = new HashMap<>();
        params.put("allAdUnitIds", Collections.singletonList("inter"));
        params.put("disable_b2b_ad_unit_ids", Collections.emptyList());
        params.put("allSegments", Collections.emptyList());
        adapter.init(RuntimeEnvironment.getApplication(), "sdk-key", params, new IInitListener() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onError(AdError adError) {
                events.add("initError");
            }
        });
    }

    @Test
    public void interstitialLoadsShowsAndCanLoadAgain() {
        MaxAdapter adapter = new MaxAdapter();
        init(adapter);
        idle();

        adapter.loadInterstitialAd(new RequestAd("inter", "r1", AdType.INTERSTITIAL), loadListener);
        idle();
        // Both the request and success callbacks arrive only after idle(), and they follow the
        // init entry.
        assertEquals(List.of("init", "request inter r1", "loaded inter r1"), events);
        // A loaded ad waits to be shown: the unit refuses a second load.
        assertFalse(adapter.canLoad("inter"));

        events.clear();
        adapter.showInterstitialAd("inter", showListener);
        idle();
        // A single show runs through shown, revenue and close within one idle, and once closed the
        // unit accepts a load again.
        assertEquals(List.of("shown inter", "revenue inter 0.0025", "close inter"), events);
        assertTrue(adapter.canLoad("inter"));

        // The next load reuses the ad object made for the first one.
        events.clear();
        adapter.loadInterstitialAd(new RequestAd("inter", "r2", AdType.INTERSTITIAL), loadListener);
        idle();
        assertEquals(List.of("request inter r2", "loaded inter r2"), events);
    }

    /**
     * canLoad is checked right after loadRewardedVideoAd returns and before idle(), so the unit
     * must be marked busy at once, not when the load callback runs.
     */
    @Test
    public void unitIsNotLoadableWhileItsLoadRuns() {
        MaxAdapter adapter = new MaxAdapter();
        init(adapter);
        idle();

        adapter.loadRewardedVideoAd(new RequestAd("rw", "r1", AdType.REWARDED), loadListener);
        assertFalse(adapter.canLoad("rw"));
        idle();
        adapter.showRewardedVideoAd("rw", showListener);
        idle();
        // For a rewarded ad the test expects the reward after the revenue entry and before close.
        assertEquals(List.of("init", "request rw r1", "loaded rw r1",
                "shown rw", "revenue rw 0.0025", "rewarded rw", "close rw"), events);
    }

    /**
     * There is no idle() between the show calls and the assertion, so a show with nothing loaded
     * must report its error on the calling thread. The native show passes a null container and 0.
     */
    @Test
    public void showWithNothingReadyReportsShowError() {
        MaxAdapter adapter = new MaxAdapter();
        init(adapter);
        idle();

        adapter.showInterstitialAd("inter", showListener);
        adapter.showNativeAd("native", null, 0, showListener);
        assertEquals(List.of("init", "showError inter", "showError native"), events);
        // lastError comes from the native show, the last call, and must carry the AdShowFail code.
        assertEquals(AdError.AdShowFail.getCode(), lastError.getCode());
    }

    /**
     * A load made before init produces no callback, not even onNetworkRequest, until init has run
     * and the looper is idled.
     */
    @Test
    public void loadBeforeInitWaitsForInit() {
        MaxAdapter adapter = new MaxAdapter();
        adapter.loadAppOpenAd(new RequestAd("open", "r1", AdType.SPLASH), loadListener);
        idle();
        assertTrue(events.isEmpty());

        init(adapter);
        idle();
        assertEquals(List.of("init", "request open r1", "loaded open r1"), events);
        // The open ad has loaded and waits to be shown, so the unit refuses another load.
        assertFalse(adapter.canLoad("open"));
    }

    @Test
    public void nativeAndBannerShowInTheirContainer() {
        MaxAdapter adapter = new MaxAdapter();
        init(adapter);
        idle();
        // Only the banner container is made the activity's content view; the native container
        // stays detached.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout nativeContainer = new FrameLayout(activity);
        FrameLayout bannerContainer = new FrameLayout(activity);
        activity.setContentView(bannerContainer);

        adapter.loadNativeAd(new RequestAd("native", "r1", AdType.NATIVE), loadListener);
        adapter.loadBannerAd(new RequestAd("banner", "r2", AdType.BANNER), BannerSize.getDefault(), loadListener);
        idle();
        adapter.showNativeAd("native", nativeContainer, 0, showListener);
        adapter.showBannerAd("banner", bannerContainer, showListener);
        idle();

        // Both requests come before either success. Native revenue is expected before its shown
        // entry, while banner revenue comes after.
        assertEquals(List.of("init", "request native r1", "request banner r2", "loaded native r1",
                "loaded banner r2", "revenue native 0.0025", "shown native", "shown banner",
                "revenue banner 0.0025"), events);
        // Each container is expected to hold the SDK's view as its first child.
        assertTrue(nativeContainer.getChildAt(0) instanceof MaxNativeAdView);
        assertTrue(bannerContainer.getChildAt(0) instanceof MaxAdView);

        // A second banner replaces the first, which is released, not kept for the unit.
        adapter.loadBannerAd(new RequestAd("banner", "r3", AdType.BANNER), BannerSize.getDefault(), loadListener);
        idle();
        adapter.showBannerAd("banner", bannerContainer, showListener);
        idle();
        // loadedAds and shownAds are read directly from the adapter. After the second banner is
        // shown, the unit has no entry in loadedAds, and shownAds holds the view now in the
        // container.
        assertFalse(adapter.loadedAds.containsKey("banner"));
        assertSame(bannerContainer.getChildAt(0), adapter.shownAds.get("banner"));
    }

    /**
     * Checks two paths. First, the wrapper passes the very MaxAd instance to the wrapped listener.
     * Second, once AppStatus and PAGSdk are inited, the wrapper reports the same revenue to
     * Pangle.
     */
    @Test
    public void revenueReachesWrappedListener() {
        List<MaxAd> paid = new ArrayList<>();
        MaxAd ad = new MaxAd("inter", MaxAdFormat.INTERSTITIAL, "home", 0.01);
        new AdRevenueListenerWrapper(paid::add).onAdRevenuePaid(ad);
        assertEquals(1, paid.size());
        assertSame(ad, paid.get(0));

        // Once Pangle is inited, the same revenue is also reported to it.
        AppStatus.getInstance().init(RuntimeEnvironment.getApplication());
        PAGSdk.init(RuntimeEnvironment.getApplication(), () -> { });
        // A null wrapped listener is passed here, so onAdRevenuePaid must not throw without one
        // for the log check to be reached.
        new AdRevenueListenerWrapper(null).onAdRevenuePaid(ad);
        // The check reads the first entry logged under PAGSdk.TAG, so it relies on the revenue
        // report being the first log under that tag. Revenue 0.01 and placement "home" come from
        // the MaxAd built above.
        String sent = ShadowLog.getLogsForTag(PAGSdk.TAG).get(0).msg;
        assertTrue(sent, sent.contains("\"revenue\":0.01") && sent.contains("\"placement\":\"home\""));
    }
}
