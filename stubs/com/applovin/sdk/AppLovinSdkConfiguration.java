/*
 * Stand-in for the AppLovin SDK configuration (outside code that can't be had here). The SDK
 * learns the country from its server; the stand-in takes the device's country instead.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkConfiguration {

    private final String countryCode;

    AppLovinSdkConfiguration(Context context) {
        countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public String getCountryCode() {
        return countryCode;
    }
}
