package com.minovex.adsdk.common;

/**
 * Ad formats as the config names them (placementType and adType). An unknown name gives UNKNOWN,
 * which is not valid().
 */
public enum AdType {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded"),
    NATIVE("native"),
    SPLASH("splash"),
    UNKNOWN("unknown");

    public final String name;

    AdType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static AdType fromStr(String str) {
        for (AdType adType : values()) {
            if (adType.name.equals(str)) {
                return adType;
            }
        }
        return UNKNOWN;
    }

    public boolean valid() {
        return this != UNKNOWN;
    }
}
