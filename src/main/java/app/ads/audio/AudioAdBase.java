/*
 * Shows and tears down audio ad units. show takes a ready unit from the inherited getReadyAdUnit,
 * finds the adapter for that unit's platform and passes both to the subclass's doShow. destroy
 * later removes that same unit's audio through the same platform's adapter.
 */
package app.ads.audio;

import android.view.ViewGroup;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.AdError;

import base.AdBase;
import ad.stats.AdUnit;
import ads.adapter.AdapterRepository;

public abstract class AudioAdBase extends AdBase {

    private AdUnit currentAd;

    public AudioAdBase(String adType) {
        super(adType);
    }

    @Override
    public void destroy() {
        if (currentAd == null) {
            return;
        }
        AdapterRepository.getInstance()
                .getAdapter(currentAd.getPlatform())
                .removeAudio(currentAd.getAdUnitId());
    }

    protected abstract AdUnit doShow(Adapter adapter, ViewGroup viewGroup, AdUnit adUnitConfig);

    @Override
    public AdUnit show(ViewGroup viewGroup) {
        // This is assigned before the null check, so a failed lookup also clears the unit that
        // destroy would remove.
        currentAd = getReadyAdUnit();
        if (currentAd == null) {
            return null;
        }

        Adapter adapter = AdapterRepository.getInstance().getAdapter(currentAd.getPlatform());
        try {
            return doShow(adapter, viewGroup, currentAd);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            notifyShowFailed(currentAd.getAdUnitId(), AdError.AdShowFail.createExtraMsgError(throwable.getMessage()));
        }
        return null;
    }

}
