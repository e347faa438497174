/*
 * Stand-in for the AppLovin MAX SDK's loaded ad (outside code that can't be had here): the unit,
 * format and placement it was loaded for, and the revenue the stand-in network pays for it.
 */
package com.applovin.mediation;

public class MaxAd {

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String placement;
    private final double revenue;

    public MaxAd(String adUnitId, MaxAdFormat format, String placement, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getPlacement() {
        return placement;
    }

    /** The stand-in serves every ad itself, under this network name. */
    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public double getRevenue() {
        return revenue;
    }
}
