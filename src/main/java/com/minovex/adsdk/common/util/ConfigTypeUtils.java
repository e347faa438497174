package com.minovex.adsdk.common.util;

import ads.config.AdConfigManager;

/**
 * The config type a load gave, as AdConfigManager.getVersion keeps it: 0 before the first load.
 */
public class ConfigTypeUtils {

    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_ALGORITHM = 2;

    public static boolean isAlgorithmType() {
        return AdConfigManager.getInstance().getVersion() == TYPE_ALGORITHM;
    }
}
