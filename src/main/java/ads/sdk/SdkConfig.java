package ads.sdk;

import android.content.Context;

/**
 * What the app hands the ad SDK at init: its context, product id and the asset path of the bundled
 * default config. Logging and the test environment are off; requests time out after 10 s.
 */
public class SdkConfig {

    private final Context context;
    private final String productId;
    private final String defaultConfigPath;
    private final boolean showLog = false;
    private final boolean testEnv = false;
    /**
     * Milliseconds.
     */
    private final long timeout = 10000L;

    public SdkConfig(Context context, String productId, String defaultConfigPath) {
        this.context = context.getApplicationContext();
        this.productId = productId;
        this.defaultConfigPath = defaultConfigPath;
    }

    public Context getContext() {
        return context;
    }

    public String getProductId() {
        return productId;
    }

    public String getDefaultConfigPath() {
        return defaultConfigPath;
    }

    public boolean isShowLog() {
        return showLog;
    }

    /**
     * Same setting as isShowLog: the loaders log their HTTP bodies when the SDK logs.
     */
    public boolean isLogEnabled() {
        return showLog;
    }

    public boolean isTestEnv() {
        return testEnv;
    }

    public long getTimeout() {
        return timeout;
    }
}
