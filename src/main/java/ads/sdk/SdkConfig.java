package ads.sdk;

import android.content.Context;

/**
 * What the app hands the ad SDK at init: its context, product id, the asset path of the bundled
 * default config, and the log, test-environment and timeout settings.
 */
public class SdkConfig {

    private final Context context;
    private final String productId;
    private final String defaultConfigPath;
    private boolean showLog;
    private boolean testEnv;
    /**
     * Milliseconds.
     */
    private long timeout = 10000L;

    public SdkConfig(Context context, String productId, String defaultConfigPath) {
        this.context = context.getApplicationContext();
        this.productId = productId;
        this.defaultConfigPath = defaultConfigPath;
    }

    public SdkConfig setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    public SdkConfig setTestEnv(boolean testEnv) {
        this.testEnv = testEnv;
        return this;
    }

    public SdkConfig setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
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
