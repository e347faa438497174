/*
 * Describes one server-to-server bidder attached to an ad unit and serialises it to JSON for bid
 * requests. DataRepository builds these with create() while parsing each option ad unit and
 * gathers them all through getBidderNetworks().
 */
package ad.stats;

import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.config.model.S2SBidderNetwork;

import org.json.JSONException;
import org.json.JSONObject;

public class BidderNetwork {
    private final String adUnitId;
    private final String appId;
    private final Platform platform;
    private final String placementId;

    public BidderNetwork(String adUnitId, String appId, Platform platform, String placementId) {
        this.adUnitId = adUnitId;
        this.appId = appId;
        this.platform = platform;
        this.placementId = placementId;
    }

    /**
     * Two ids are in play here. The outer ad unit id becomes adUnitId, and the bidder network's
     * own ad unit id is stored as placementId.
     */
    public static BidderNetwork create(String adUnitId, S2SBidderNetwork network) {
        return new BidderNetwork(adUnitId, network.getAppId(), Platform.fromStr(network.getNetworkName()), network.getAdUnitId());
    }

    /**
     * Emits the keys adUnitId, appId, platform and placementId, using the platform's name field. A
     * JSONException is swallowed, so a failing put still returns the object with whatever keys
     * were set before it.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adUnitId", adUnitId);
            jsonObject.put("appId", appId);
            jsonObject.put("platform", platform.name);
            jsonObject.put("placementId", placementId);
        } catch (JSONException e) {
            //ignore
        }

        return jsonObject;
    }
}
