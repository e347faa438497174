/*
 * A plain holder filled field by field through setters and read back by the stats code through
 * getters. Some values come out under two names: getPlacementId returns the placement name, getKey
 * returns the unit id, and getNetwork returns the platform. Each unit keeps its own strategy,
 * domain and plan ids, the same kinds of AB id that PlacementConfig holds for a whole placement.
 */
package ad.stats;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.config.model.Segment;

import java.util.List;

/**
 * One ad unit of a placement, built by DataRepository from the config. Its platform is also its
 * primary network.
 */
public class AdUnit {

    /**
     * Read back through getPlacementId, so the placement's name is what the stats use as its id,
     * as AdConfig2 does with the plan's placement name.
     */
    private String placementName;
    /**
     * Written by setType and read by no getter in this class; getAdType returns the separate
     * adType field, so setting one leaves the other unchanged.
     */
    private AdType type;
    private String adUnitId;
    private double price;
    private double bidFloor;
    private double ecpm;
    private Platform platform;
    private AdType adType;
    private String groupName;
    private int priority;
    private String idType;
    private int retryType;
    private List<AttachedNetwork> attachedNetworks;
    private List<BidderNetwork> bidderNetworks;
    private Segment segment;
    private String paymentNetwork;
    private String strategyId;
    private String domainId;
    private String planId;
    private boolean includeExtras;
    private String secondaryNetwork;
    private String secondaryAdUnitId;
    private double adValue;

    public String getPlacementId() {
        return placementName;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public void setType(AdType type) {
        this.type = type;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The key the price server knows the unit by.
     */
    public String getKey() {
        // Same value as getAdUnitId, so it follows every setAdUnitId call.
        return adUnitId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getBidFloor() {
        return bidFloor;
    }

    public void setBidFloor(double bidFloor) {
        this.bidFloor = bidFloor;
    }

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public Platform getPlatform() {
        return platform;
    }

    public Platform getNetwork() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setRetryType(int retryType) {
        this.retryType = retryType;
    }

    /**
     * The first attached network of the given platform, or null.
     */
    public AttachedNetwork getAttachedNetwork(Platform platform) {
        // A unit without attached networks answers null, the same as one whose list holds no
        // match.
        if (attachedNetworks == null) {
            return null;
        }
        for (AttachedNetwork attachedNetwork : attachedNetworks) {
            // Matched with ==, so only the same Platform instance counts as a match.
            if (attachedNetwork.getNetwork() == platform) {
                return attachedNetwork;
            }
        }
        return null;
    }

    public void setAttachedNetworks(List<AttachedNetwork> attachedNetworks) {
        this.attachedNetworks = attachedNetworks;
    }

    /**
     * Returns the stored list itself, or null before setBidderNetworks, so changes a caller makes
     * to it show in the unit.
     */
    public List<BidderNetwork> getBidderNetworks() {
        return bidderNetworks;
    }

    public void setBidderNetworks(List<BidderNetwork> bidderNetworks) {
        this.bidderNetworks = bidderNetworks;
    }

    /**
     * The segment as the stats events carry it, e.g. "1:2,3"; null when the unit has none.
     */
    public String getSegment() {
        return segment == null ? null : segment.toString();
    }

    /**
     * The raw Segment, for callers that need more than the text getSegment builds from it; null
     * when none was set.
     */
    public Segment getSegmentData() {
        return segment;
    }

    public void setSegment(Segment segment) {
        this.segment = segment;
    }

    public void setPaymentNetwork(String paymentNetwork) {
        this.paymentNetwork = paymentNetwork;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public boolean isIncludeExtras() {
        return includeExtras;
    }

    public String getSecondaryNetwork() {
        return secondaryNetwork;
    }

    public String getSecondaryAdUnitId() {
        return secondaryAdUnitId;
    }

    public double getAdValue() {
        return adValue;
    }
}
