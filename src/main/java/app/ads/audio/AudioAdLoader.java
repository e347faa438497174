/*
 * Turns an ad unit's config into a RequestAd and passes it to the platform adapter with itself as
 * the callback, either as a bidding load or as a plain load. Showing hands the unit id to the
 * adapter's showAudioAd.
 */
package app.ads.audio;

import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;

import ad.stats.AdIdHelper;
import ad.stats.AdUnit;
import ad.stats.AttachedNetwork;
import ad.stats.DataRepository;

public class AudioAdLoader extends AudioAdBase {

    public AudioAdLoader(String adType) {
        super(adType);
    }

    @Override
    public void loadBiddingAd(Adapter adapter, AdUnit adUnitConfig) {
        AdType adType = adUnitConfig.getAdType();
        String adUnitId = adUnitConfig.getAdUnitId();
        // The ad id is looked up per ad unit id, and the request carries the unit id, the ad id
        // and the type.
        String adId = AdIdHelper.getInstance().getAdId(adUnitId);
        RequestAd request = new RequestAd(adUnitId, adId, adType);

        request.putExtra("retryType", adUnitConfig.getRetryType());
        // Only AUDIO_NORMAL and AUDIO_REWARD units reach the adapter. For any other type the
        // request is built but no load is started here.
        if (adUnitConfig.getAdType() == AdType.AUDIO_NORMAL || adUnitConfig.getAdType() == AdType.AUDIO_REWARD) {
            // When the unit has an attached APS network, that network's ad unit id is sent as the
            // apsInterId extra. Without one, the extra is left out.
            AttachedNetwork attachedNetwork = adUnitConfig.getAttachedNetwork(Platform.APS);
            if (attachedNetwork != null) {
                request.putExtra("apsInterId", attachedNetwork.getAdUnitId());
            }
            adapter.loadAudioAdBiddingRequest(request, DataRepository.getInstance().getPlacementConfig(adUnitConfig.getPlacementId()), this);
        }
    }


    @Override
    public void loadAd(Adapter adapter, AdUnit adUnitConfig) {
        AdType adType = adUnitConfig.getAdType();
        String adUnitId = adUnitConfig.getAdUnitId();
        String adId = AdIdHelper.getInstance().getAdId(adUnitId);
        RequestAd request = new RequestAd(adUnitId, adId, adType);

        // The request is built the same way as in loadBiddingAd; only the adapter entry point
        // differs.
        request.putExtra("retryType", adUnitConfig.getRetryType());
        if (adUnitConfig.getAdType() == AdType.AUDIO_NORMAL || adUnitConfig.getAdType() == AdType.AUDIO_REWARD) {
            AttachedNetwork attachedNetwork = adUnitConfig.getAttachedNetwork(Platform.APS);
            if (attachedNetwork != null) {
                request.putExtra("apsInterId", attachedNetwork.getAdUnitId());
            }
            adapter.loadAudioAd(request, DataRepository.getInstance().getPlacementConfig(adUnitConfig.getPlacementId()), this);
        }
    }

    @Override
    protected AdUnit doShow(Adapter adapter, ViewGroup viewGroup, AdUnit adUnitConfig) {
        adapter.showAudioAd(adUnitConfig.getAdUnitId(), viewGroup, this);
        // The given unit is returned as soon as showAudioAd returns without throwing.
        return adUnitConfig;
    }


}
