/*
 * Value holder for one extra network tied to an ad unit: its app id, platform and ad unit id.
 * DataRepository builds these from the config's attach-network entries and looks them up by
 * platform.
 */
package ad.stats;

import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.config.model.AttachNetwork;

public class AttachedNetwork {
    private String appId;
    private Platform network;
    private String adUnitId;

    public AttachedNetwork(String appId, Platform network, String adUnitId) {
        this.appId = appId;
        this.network = network;
        this.adUnitId = adUnitId;
    }

    /**
     * Converts a config entry by turning its network name into a Platform with Platform.fromStr.
     * The app id and ad unit id are carried over unchanged.
     */
    public static AttachedNetwork fromNetwork(AttachNetwork attachNetwork) {
        return new AttachedNetwork(attachNetwork.getAppId(), Platform.fromStr(attachNetwork.getNetworkName()), attachNetwork.getAdUnitId());
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAppId() {
        return appId;
    }

    public Platform getNetwork() {
        return network;
    }
}
