/*
 * One ad unit of a plan, filled from JSON and exposed through getters only. A key absent from the
 * JSON leaves its field at the Java default: null for strings, lists and segment, zero for the
 * numbers.
 */
package com.minovex.adsdk.core.config.model;

import java.util.List;

/**
 * One ad unit of a plan. Read from the config JSON, whose keys are the field names.
 */
public class OptionAdUnit {

    private String adUnitId;
    private String adType;
    private String requestNetwork;
    private String groupName;
    private String idType;
    /**
     * Zero when the config omits it, the same as an explicit zero.
     */
    private int priority;
    private double price;
    /**
     * 0.0 when absent, so an omitted floor reads as no floor value.
     */
    private double bidFloor;
    private int retryType;
    private String paymentNetwork;
    /**
     * Null when the unit has no segment; callers must check before toPair or toString.
     */
    private Segment segment;
    private List<AttachNetwork> attachNetwork;
    /**
     * Null, not empty, when the JSON has no bidderNetworks key.
     */
    private List<S2SBidderNetwork> bidderNetworks;

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdType() {
        return adType;
    }

    public String getRequestNetwork() {
        return requestNetwork;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIdType() {
        return idType;
    }

    public int getPriority() {
        return priority;
    }

    public double getPrice() {
        return price;
    }

    public double getBidFloor() {
        return bidFloor;
    }

    public int getRetryType() {
        return retryType;
    }

    public String getPaymentNetwork() {
        return paymentNetwork;
    }

    public Segment getSegment() {
        return segment;
    }

    public List<AttachNetwork> getAttachNetwork() {
        return attachNetwork;
    }

    public List<S2SBidderNetwork> getBidderNetworks() {
        return bidderNetworks;
    }
}
