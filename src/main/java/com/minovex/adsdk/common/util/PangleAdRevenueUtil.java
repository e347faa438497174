package com.minovex.adsdk.common.util;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

/**
 * Revenue of ads mediated elsewhere is also reported to Pangle once the Pangle SDK is inited.
 */
public class PangleAdRevenueUtil {

    public static boolean isAdRevenue() {
        return PAGSdk.isInitSuccess();
    }
}
