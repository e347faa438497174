/*
 * Produces a result from whichever of the bundled default config and the saved local copy has the
 * higher versionCode, with ties going to the local copy. The local copy is kept only if its A/B
 * result is non-null. Otherwise, or when no local copy exists, the bundled text goes through
 * buildFromAssets, which itself falls back to default plans. An empty bundled asset throws
 * IllegalArgumentException first.
 */
package ads.config2;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.model.AdConfig;
import com.minovex.adsdk.core.config.model.AdConfigResult;

import ads.sdk.SdkConfig;

public class LocalConfigProcessor extends BaseConfigProcessor {

    public LocalConfigProcessor(SdkConfig sdkConfig, AbCenterHelper abCenterHelper) {
        super(sdkConfig, abCenterHelper);
    }

    @Override
    public AdConfigResult fetchResult(AbUserTagData tagData) {
        String default_config = this.readDefaultConfig();
        if (android.text.TextUtils.isEmpty(default_config)) {
            throw new IllegalArgumentException("defaultConfigFile is null or empty");
        } else {
            String localConfigText = this.readLocalConfigText();

            if (android.text.TextUtils.isEmpty(localConfigText)) {
                return this.buildFromAssets(tagData, default_config);
            } else {
                long default_versionCode = this.getVersionCode(default_config);
                long local_versionCode = this.getVersionCode(localConfigText);
                // For example, default 7 against local 7 takes the local branch, while default 8
                // against local 7 rebuilds from assets.
                if (default_versionCode > local_versionCode) {
                    return this.buildFromAssets(tagData, default_config);
                } else {
                    LogUtil.i(this.tag, "use local config, calculate local config abResult");
                    AdConfig localAdConfig = AdConfig.getFromJson(localConfigText);
                    AdConfigResult abConfigResult = this.buildFromAbResult(localAdConfig, tagData);
                    if (abConfigResult != null) {
                        LogUtil.i(this.tag, "local config abResult is right, use abResult");
                        return abConfigResult;
                    } else {
                        LogUtil.i(this.tag, "local config abResult is wrong, calculate assets config abResult");
                        return this.buildFromAssets(tagData, default_config);
                    }
                }
            }
        }
    }
}
