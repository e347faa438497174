/*
 * Stand-in for the AppLovin SDK privacy settings (outside code that can't be had here): it keeps
 * the US privacy "do not sell" choice the app gives.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    private static boolean doNotSell;

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    public static boolean isDoNotSell(Context context) {
        return doNotSell;
    }
}
