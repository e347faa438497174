/*
 * Loads the SDK's ad configuration through a process-wide singleton and reports the outcome
 * through ConfigCallback. Every loading path reads configBridge and abCenterHelper, which init
 * sets. onAppEnterFront defers a local load through AdRelyTaskManager. That load first tries
 * LocalConfigLoader and falls back to LocalConfigProcessor, and either result passes through
 * applyConfig before the caller's onSuccess. updateAdConfig asks RemoteConfigProcessor instead and
 * hands its result straight to the caller. Both paths take an AbUserTagData snapshot on the
 * calling thread, then do the work through ThreadUtils.runOnSingleThread.
 */
package ads.config;

import android.util.Pair;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.minovex.adsdk.common.AdRelyTaskManager;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.model.AdConfigResult;

import ads.config2.ConfigProcessor;
import ads.config2.LocalConfigProcessor;
import ads.config2.RemoteConfigProcessor;

import adcache.LocalConfigLoader;

import ads.debug.ForceLocalSwitch;

import utils.AppVersionUtils;

import ads.sdk.SdkConfig;

/**
 * AdConfig管理
 */
public class AdConfigManager {

    /**
     * 配置版本
     */
    private volatile int adConfigVersion;

    /**
     * 配置Bridge
     */
    private SdkConfig configBridge;

    /**
     * AB参数
     */
    private AbCenterHelper abCenterHelper;

    /**
     * 是否已初始化
     */
    private volatile boolean initialized;

    private final String TAG = "ADSDK_AdConfigManager";

    private AdConfigManager() {
    }

    public static AdConfigManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class, and JVM class
     * initialization runs that construction once.
     */
    private static class InstanceHolder {
        private static final AdConfigManager INSTANCE = new AdConfigManager();

        static AdConfigManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Runs the processor synchronously on the current thread. The value from fetchResult goes to
     * onSuccess, and anything thrown goes to onError. That includes an exception thrown inside
     * onSuccess itself, so one request can reach both onSuccess and onError.
     */
    private void requestConfig(final AbUserTagData abUserTagData, ConfigProcessor configProcessor, ConfigCallback configCallback) {
        try {
            AdConfigResult adConfigResult = configProcessor.fetchResult(abUserTagData);
            if (configCallback != null) {
                configCallback.onSuccess(adConfigResult);
            }
        } catch (Throwable e) {
            if (configCallback != null) {
                configCallback.onError(e);
            }
        }
    }

    /**
     * Fallback for when no cached local config exists. On success it runs applyConfig, so the
     * version code and flow domain are stored before the caller is told. Errors pass to the caller
     * unchanged.
     */
    private void fetchLocalConfig(final AbUserTagData abUserTagData, final ConfigCallback configCallback) {
        LocalConfigProcessor localConfigProcessor = new LocalConfigProcessor(configBridge, abCenterHelper);
        requestConfig(abUserTagData, localConfigProcessor, new ConfigCallback() {
            @Override
            public void onSuccess(AdConfigResult result) {
                applyConfig(result, configCallback);
            }

            @Override
            public void onError(Throwable exception) {
                if (configCallback != null) {
                    configCallback.onError(exception);
                }
            }
        });
    }

    /**
     * LocalConfigLoader returns a (version, result) pair. The version is stored even when the
     * result is null. A null result leads to the processor fallback rather than to an error.
     */
    private void loadConfigSync(final AbUserTagData abUserTagData, final ConfigCallback configCallback) {
        Pair<Integer, AdConfigResult> adConfigPair =
                LocalConfigLoader.getInstance().loadLocalConfig(configBridge, abCenterHelper, abUserTagData);
        adConfigVersion = adConfigPair.first;
        AdConfigResult adConfigResult = adConfigPair.second;
        if (adConfigResult != null) {
            applyConfig(adConfigResult, configCallback);
        } else {
            fetchLocalConfig(abUserTagData, configCallback);
        }
    }

    /**
     * The callback fires from the thread ThreadUtils.runOnSingleThread runs the load on, not from
     * the thread that called this method.
     */
    private void loadConfigInBackground(final ConfigCallback configCallback) {
        // 建立之后所有业务用到的ab tag数据，此时生成保证一致
        final AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
        ThreadUtils.runOnSingleThread(() -> loadConfigSync(abUserTagData, configCallback));
    }

    /**
     * The remote result reaches configCallback without passing through applyConfig. So this path
     * changes neither the saved version code, nor the flow domain tag, nor adConfigVersion.
     */
    private void requestRemoteConfig(final AbUserTagData abUserTagData, final ConfigCallback configCallback) {
        RemoteConfigProcessor remoteConfigProcessor = new RemoteConfigProcessor(configBridge, abCenterHelper);
        requestConfig(abUserTagData, remoteConfigProcessor, configCallback);
    }

    /**
     * 拿到配置结果后，统一执行若干后续操作。
     * <p>
     * 1. 将version保存；
     * <p>
     * 2. 将flowDomain相关参数刷入内存；
     * <p>
     * 调用回调；
     *
     * @param result         配置结果
     * @param configCallback 回调
     */
    private void applyConfig(AdConfigResult result, ConfigCallback configCallback) {
        // loadConfigSync checks result for null before calling this method. On the
        // fetchLocalConfig path, anything thrown here is caught by requestConfig and reported
        // through onError.
        AppVersionUtils.saveVersionCode(result.getVersionCode());
        // flow domain刷入内存
        AbUserTagManager.get().setMoFlowDomainTag(result.getFlowDomainData());
        // The log string is built only when logging is on.
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "final config flowDomain :" + result.getFlowDomainData());
        }
        // 最后执行回调。以上流程都在worker线程执行
        if (configCallback != null) {
            configCallback.onSuccess(result);
        }
    }

    /**
     * 切前台时拉取配置
     */
    public void onAppEnterFront(final ConfigCallback configCallback) {
        // The key identifies this task to AdRelyTaskManager. The load starts only when that
        // manager runs the task.
        AdRelyTaskManager.getInstance().dealTask("task_key_app_enter_front", () -> {
            loadConfigInBackground(configCallback);
        });
    }

    /**
     * Holds the version from the last LocalConfigLoader read. It is 0 until such a read finishes,
     * and remote updates never change it.
     */
    public int getVersion() {
        return adConfigVersion;
    }

    /**
     * 检测广告配置更新并触发回调
     */
    public void updateAdConfig(final ConfigCallback configCallback) {
        // In force-local mode the call returns without any callback, neither onSuccess nor
        // onError.
        if (ForceLocalSwitch.getInstance().isForceLocal()) {
            LogUtil.i(TAG, "forceLocal not update adConfig");
            return;
        }
        // 建立之后所有业务用到的ab tag数据，此时生成保证一致
        final AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
        ThreadUtils.runOnSingleThread(() -> requestRemoteConfig(abUserTagData, configCallback));
    }

    /**
     * 初始化
     */
    public void init(SdkConfig sdkConfig) {
        // sdkConfig must be non-null. Calling init again replaces both fields.
        this.configBridge = sdkConfig;
        // ab参数实例
        abCenterHelper = new AbCenterHelper(sdkConfig.getContext(), AbCenterHelper.From.AD_SDK).setShowLog(sdkConfig.isShowLog());
        SdkContextProvider.getInstance().init(sdkConfig.getContext());
        initialized = true;
        // Tasks dealt before init (onAppEnterFront) run now.
        AdRelyTaskManager.getInstance().markReady();
    }

    /**
     * 判断是否已初始化
     */
    public boolean isInitialized() {
        // Set to true only by init, and nothing here resets it. The field is volatile, so other
        // threads see the change.
        return initialized;
    }

    /**
     * 配置回调
     */
    public interface ConfigCallback {
        /**
         * onSuccess may run on the worker thread. If onSuccess throws inside requestConfig,
         * onError is called afterwards for the same request.
         */
        void onSuccess(AdConfigResult result);

        void onError(Throwable e);
    }

}
