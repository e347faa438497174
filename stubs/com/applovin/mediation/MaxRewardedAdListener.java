/*
 * Stand-in for the AppLovin MAX SDK's rewarded ad listener (outside code that can't be had here).
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
