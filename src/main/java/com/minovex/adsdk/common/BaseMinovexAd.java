package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.LogUtil;

/**
 * Base of the SDK's ad objects; whether logs are on is the SDK log's own switch.
 */
public class BaseMinovexAd {

    public static boolean isShowLog() {
        return LogUtil.isShowLog();
    }
}
