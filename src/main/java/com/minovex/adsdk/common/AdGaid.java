package com.minovex.adsdk.common;

import android.content.Context;

import com.minovex.adsdk.common.util.LogUtil;

/**
 * The Google advertising id, read through Play services' AdvertisingIdClient when the app ships
 * it; "" when it is absent or gives no id. Must not be called on the main thread.
 */
public class AdGaid {

    private static final AdGaid INSTANCE = new AdGaid();

    private volatile String gaid;

    public static AdGaid getInstance() {
        return INSTANCE;
    }

    public String getGaid(Context context) {
        if (gaid == null) {
            try {
                Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                        .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                Object id = info.getClass().getMethod("getId").invoke(info);
                gaid = id == null ? "" : id.toString();
            } catch (Throwable throwable) {
                LogUtil.w("ADSDK_AdGaid", "no advertising id: " + throwable);
                gaid = "";
            }
        }
        return gaid;
    }
}
