/*
 * Holds the application in a lazily created singleton; getApplication and getContext return the
 * same object, null until init runs.
 */
package ads.config;

import android.app.Application;
import android.content.Context;

/**
 * The application the ad SDK runs in, set by AdConfigManager.init.
 */
public class SdkContextProvider {

    private volatile Application application;

    private SdkContextProvider() {
    }

    public static SdkContextProvider getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context rather than the given one, so a passed activity is not
        // retained.
        this.application = (Application) context.getApplicationContext();
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    private static class Holder {
        private static final SdkContextProvider INSTANCE = new SdkContextProvider();
    }
}
