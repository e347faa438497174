package com.minovex.adsdk.common;

import android.app.Application;
import android.content.Context;

import ads.config.SdkContextProvider;

/**
 * The application the SDK runs in: the one SdkContextProvider holds since AdConfigManager.init.
 */
public class AppStatus {

    private static final AppStatus INSTANCE = new AppStatus();

    public static AppStatus getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        SdkContextProvider.getInstance().init(context);
    }

    public Application getApplication() {
        return SdkContextProvider.getInstance().getApplication();
    }
}
