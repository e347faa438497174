package com.minovex.adsdk.common;

import android.app.Application;
import android.content.Context;

/**
 * The application the SDK runs in, kept once an adapter is inited with its context.
 */
public class AppStatus {

    private static final AppStatus INSTANCE = new AppStatus();

    private volatile Application application;

    public static AppStatus getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        application = (Application) context.getApplicationContext();
    }

    public Application getApplication() {
        return application;
    }
}
