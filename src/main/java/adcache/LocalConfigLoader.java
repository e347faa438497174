package adcache;

import android.util.Pair;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.adsdk.common.util.ConfigTypeUtils;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.model.AdConfigResult;

import ads.config2.AlgorithmConfigProcessor;
import ads.sdk.SdkConfig;

/**
 * First step of a config load: asks AlgorithmConfigProcessor whether the flow domain puts this
 * user on the algorithm and, if so, fetches the algorithm result.
 */
public class LocalConfigLoader {

    private static final String TAG = "ADSDK_LocalConfigLoader";

    private LocalConfigLoader() {
    }

    public static LocalConfigLoader getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The config type with the algorithm result, or the local type with null when the algorithm
     * is not chosen or fails; the caller then builds the result with LocalConfigProcessor.
     */
    public Pair<Integer, AdConfigResult> loadLocalConfig(SdkConfig sdkConfig, AbCenterHelper abCenterHelper,
                                                         AbUserTagData abUserTagData) {
        AlgorithmConfigProcessor processor = new AlgorithmConfigProcessor(sdkConfig, abCenterHelper);
        try {
            if (processor.shouldUseAlgorithm(abUserTagData)) {
                return new Pair<>(ConfigTypeUtils.TYPE_ALGORITHM, processor.fetchResult(abUserTagData));
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "algorithm config failed: " + e);
        }
        return new Pair<>(ConfigTypeUtils.TYPE_LOCAL, null);
    }

    private static class Holder {
        private static final LocalConfigLoader INSTANCE = new LocalConfigLoader();
    }
}
