/*
 * Base of the network adapters: init hands the subclass's initSdk a listener that records the
 * outcome, tells the caller, then runs every load that cacheLoad held back. Per-unit state sits in
 * maps keyed by unit id: setupLoadParameters records a load's listener and request id and marks
 * the unit running, and the notify methods look the listener up by unit id and forward the event.
 * A unit missing from a map makes its events drop silently. The load-outcome notifications also
 * clear the running mark. The show methods here only log.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the network adapters: keeps each unit's load listener, request id and running load,
 * each unit's show listener, and the loads that arrive before init finishes (cacheLoad), which
 * run once it does.
 */
public abstract class MediationAdapter implements Adapter {

    private static final String TAG = "ADSDK_MediationAdapter";

    /** Units with a load running. */
    protected final Set<String> mRunningSet = new HashSet<>();
    /**
     * Show listeners by unit id; every show-side notify method reads from here and drops its event
     * when the unit has no entry.
     */
    protected final Map<String, IAdShowListener> mAdShowListenerMap = new HashMap<>();
    /**
     * One load listener per unit, so a later setupLoadParameters for the same unit replaces the
     * earlier listener.
     */
    protected final Map<String, IAdLoadListener> mAdLoadListenerMap = new HashMap<>();
    /**
     * Request ids per unit, for network callbacks that carry only the unit id; like the listener
     * map, a newer load of the unit overwrites the entry.
     */
    protected final Map<String, String> mAdRequestIdMap = new HashMap<>();
    /**
     * Set to true only by a successful init; a failed init leaves it as it was. volatile makes the
     * write visible to reads on other threads.
     */
    protected volatile boolean isInit;

    /**
     * Loads waiting for init, emptied by runCachedLoads whichever way init ends.
     */
    private final List<CacheLoadCallback> cachedLoads = new ArrayList<>();
    /**
     * The last init failure, cleared by a later success; while set, cacheLoad fails new loads at
     * once instead of queuing them.
     */
    private AdError initError;
    /**
     * Null until init runs, so ad creation through getApplicationCtx needs init first.
     */
    private Context applicationCtx;

    /** Runs a load that waited for init: success, or the init error. */
    public interface CacheLoadCallback {
        /**
         * success is true with a null error after init succeeded, false with init's error
         * otherwise.
         */
        void onResult(boolean success, AdError error);
    }

    @Override
    public void init(Context context, String appId, Map<String, Object> params, IInitListener initListener) {
        // Only the application context is kept, so the adapter holds no reference to an Activity
        // passed in.
        applicationCtx = context.getApplicationContext();
        initSdk(applicationCtx, appId, params, new IInitListener() {
            @Override
            public void onSuccess() {
                // State is updated before the caller and queued loads run, so a load started from
                // inside those callbacks sees isInit true rather than queuing again.
                isInit = true;
                initError = null;
                initListener.onSuccess();
                runCachedLoads(true, null);
            }

            @Override
            public void onError(AdError adError) {
                // Stored before anyone is told, so a cacheLoad during or after this callback gets
                // the error at once.
                initError = adError;
                initListener.onError(adError);
                runCachedLoads(false, adError);
            }
        });
    }

    /** Starts the network SDK; the listener is told once it is ready or has failed. */
    protected abstract void initSdk(Context context, String appId, Map<String, Object> params, IInitListener initListener);

    private void runCachedLoads(boolean success, AdError error) {
        // Copy then clear before running: a callback that calls cacheLoad adds to the emptied
        // list, not the one being iterated, and is not run in this pass.
        List<CacheLoadCallback> loads = new ArrayList<>(cachedLoads);
        cachedLoads.clear();
        for (CacheLoadCallback load : loads) {
            load.onResult(success, error);
        }
    }

    /**
     * Holds a load until init finishes; when init has already failed, the load gets that error
     * at once.
     */
    protected void cacheLoad(String unitId, CacheLoadCallback callback) {
        LogUtil.i(TAG, getPlatform() + " not inited, load waits for init: " + unitId);
        // With an init error on record, the callback runs immediately with that error, so a failed
        // init leaves no load waiting.
        if (initError != null) {
            callback.onResult(false, initError);
        } else {
            cachedLoads.add(callback);
        }
    }

    protected Context getApplicationCtx() {
        return applicationCtx;
    }

    /** Records the load's listener and request id and marks the unit as loading. */
    protected void setupLoadParameters(RequestAd adRequest, IAdLoadListener adLoadListener) {
        // For example, a request for unit "u1" with id "r7" gives mAdLoadListenerMap u1 to the
        // listener, mAdRequestIdMap u1 to "r7", and "u1" in mRunningSet.
        String unitId = adRequest.getUnitId();
        mAdLoadListenerMap.put(unitId, adLoadListener);
        mAdRequestIdMap.put(unitId, adRequest.getAdRequestId());
        mRunningSet.add(unitId);
    }

    protected String getAdRequestId(String unitId) {
        // Null for a unit that setupLoadParameters has not seen.
        return mAdRequestIdMap.get(unitId);
    }

    protected void notifyNetworkRequest(String unitId, String adRequestId) {
        // Reports the request only; the unit stays marked running.
        IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            listener.onNetworkRequest(unitId, adRequestId);
        }
    }

    protected void notifyLoadSuccess(String unitId, String adRequestId, Bundle extraData) {
        // The running mark is cleared before the listener runs, so the unit is no longer running
        // while the listener handles the result.
        mRunningSet.remove(unitId);
        IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            listener.onLoadSuccess(unitId, adRequestId, extraData);
        }
    }

    protected void notifyLoadError(String unitId, String adRequestId, AdError error) {
        // Cleared first here too, so a failed load ends the unit's running state just as a success
        // does.
        mRunningSet.remove(unitId);
        IAdLoadListener listener = mAdLoadListenerMap.get(unitId);
        if (listener != null) {
            listener.onLoadError(unitId, adRequestId, error);
        }
    }

    protected void notifyShowSuccess(String unitId, Bundle extraData) {
        // Show events only look the listener up; none of them touch the running set or the load
        // maps.
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onShowSuccess(unitId, extraData);
        }
    }

    protected void notifyShowError(String unitId, AdError error) {
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onShowError(unitId, error);
        }
    }

    protected void notifyAdClick(String unitId, Bundle extraData) {
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onAdClick(unitId, extraData);
        }
    }

    protected void notifyAdClose(String unitId, Bundle extraData) {
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onAdClose(unitId, extraData);
        }
    }

    protected void notifyRewarded(String unitId, Bundle extraData) {
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onRewarded(unitId, extraData);
        }
    }

    protected void notifyRevenuePaid(String unitId, Bundle revenueData) {
        IAdShowListener listener = mAdShowListenerMap.get(unitId);
        if (listener != null) {
            listener.onRevenuePaid(unitId, revenueData);
        }
    }

    @Override
    public void showInterstitialAd(String unitId, IAdShowListener adShowListener) {
        // The base version only logs; each show method here does nothing else unless a subclass
        // overrides it.
        LogUtil.i(TAG, getPlatform() + " showInterstitialAd: " + unitId);
    }

    @Override
    public void showRewardedVideoAd(String unitId, IAdShowListener adShowListener) {
        LogUtil.i(TAG, getPlatform() + " showRewardedVideoAd: " + unitId);
    }

    @Override
    public void showNativeAd(String unitId, ViewGroup viewGroup, int adStyle, IAdShowListener adShowListener) {
        LogUtil.i(TAG, getPlatform() + " showNativeAd: " + unitId);
    }

    @Override
    public void showAppOpenAd(String unitId, IAdShowListener adShowListener) {
        LogUtil.i(TAG, getPlatform() + " showAppOpenAd: " + unitId);
    }

    @Override
    public void showBannerAd(String unitId, ViewGroup viewGroup, IAdShowListener adShowListener) {
        LogUtil.i(TAG, getPlatform() + " showBannerAd: " + unitId);
    }
}
