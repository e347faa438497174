/*
 * Maps a network name to a constant through fromStr. The match is exact and case-sensitive. Any
 * other string, null included, gives UNKNOWN.
 */
package com.minovex.adsdk.common;

/**
 * Ad networks as the config names them (requestNetwork, networkName). An unknown name gives
 * UNKNOWN, which is not valid().
 */
public enum Platform {
    APPLOVINMAX("applovinmax"),
    PANGLE("pangle"),
    MSP("msp"),
    MINTEGRAL("mintegral"),
    INMOBI("inmobi"),
    BIDMACHINE("bidmachine"),
    BIGO("bigo"),
    ADMOB("admob"),
    PUBMATIC("pubmatic"),
    MATICOO("maticoo"),
    WEBEYE("webeye"),
    XIAOMI("xiaomi"),
    FYBER("fyber"),
    ODEEO("odeeo"),
    LEARNINGS("learnings"),
    APS("aps"),
    UNKNOWN("unknown");

    /**
     * Public and also returned by getName; both give the same lowercase config string.
     */
    public final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Scans every constant on each call; equals on a null str is false for all of them, so null
     * falls to UNKNOWN.
     */
    public static Platform fromStr(String str) {
        for (Platform platform : values()) {
            if (platform.name.equals(str)) {
                return platform;
            }
        }
        return UNKNOWN;
    }

    public boolean valid() {
        return this != UNKNOWN;
    }
}
