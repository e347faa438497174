package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

/**
 * Told once when an adapter's network SDK finishes init.
 */
public interface IInitListener {

    void onSuccess();

    void onError(AdError adError);
}
