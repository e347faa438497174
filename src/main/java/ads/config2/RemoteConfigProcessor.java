/*
 * Fetches the ad config from the remote loader, passing the app's local version code. It validates
 * the config and saves the raw text as the local config file when the config's versionCode is
 * higher. A later readLocalConfigText call, as in LocalConfigProcessor, picks up the saved text.
 */
package ads.config2;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.model.AdConfig;
import com.minovex.adsdk.core.config.model.AdConfigResult;

import ads.config.ConfigValidator;
import ads.remote.AdConfigLoader;
import ads.sdk.SdkConfig;
import utils.AppVersionUtils;

public class RemoteConfigProcessor extends BaseConfigProcessor {

    public RemoteConfigProcessor(SdkConfig sdkConfig, AbCenterHelper abCenterHelper) {
        super(sdkConfig, abCenterHelper);
    }

    @Override
    public AdConfigResult fetchResult(AbUserTagData tagData) throws Throwable {
        long localVc = AppVersionUtils.getLocalVersionCode();
        AdConfigLoader loader = new AdConfigLoader(this.getSdkConfig());
        String config = loader.fetchConfig(localVc, tagData);
        AdConfig adConfig = AdConfig.getFromJson(config);
        ConfigValidator.validateAdConfig(adConfig);

        // The comparison is against the app version code, not the saved file's versionCode, and
        // equal or lower versions are not saved.
        if (adConfig.getVersionCode() > localVc) {
            LogUtil.i(this.tag, "calculate remote config abResult");
            this.saveLocalConfig(config);
        }

        // Returns null on every successful path, so callers get no result from this processor.
        return null;
    }
}
