/*
 * Stand-in for the AppLovin MAX SDK's revenue listener (outside code that can't be had here).
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {

    void onAdRevenuePaid(MaxAd ad);
}
