/*
 * The single entry point each processor implements to produce an AdConfigResult for one user's tag
 * data.
 */
package ads.config2;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.adsdk.core.config.model.AdConfigResult;

public interface ConfigProcessor {
    AdConfigResult fetchResult(AbUserTagData tagData) throws Throwable;
}
