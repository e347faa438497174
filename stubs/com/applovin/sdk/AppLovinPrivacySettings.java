/*
 * Stand-in for the AppLovin SDK privacy settings (outside code that can't be had here). The
 * stand-in's ads come from no ad network, so the US privacy "do not sell" choice has nothing to
 * apply to and is taken without effect.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    public static void setDoNotSell(boolean value, Context context) {
    }
}
