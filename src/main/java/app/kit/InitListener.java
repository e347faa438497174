/*
 * Callback interface that reports how each subsystem's start-up went: A/B testing (init options,
 * remote config, result updates), ads (success or AdError), analytics, GRT, purchases (success,
 * failure, restored purchase), push and user tags.
 */
package app.kit;

import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.minovex.abtest.AbTestManager;
import com.minovex.adsdk.common.util.AdError;

import java.util.Map;

public interface InitListener {

    void onAbTestInit(Map<String, Object> initOption);

    void onAbTestRemoteConfigResult();

    void onAbTestResultUpdate(AbTestManager.UpdateType updateType, Map<String, Object> infoMap);

    void onAdInitError(AdError adError);

    void onAdInitSuccess();

    void onAnalyzeInitSuccess();

    void onGrtInitSuccess();

    void onPurchaseInitFail(PurchaseError initError);

    void onPurchaseInitSuccess();

    void onPurchaseRestored(PurchaseData purchaseData);

    void onPushInitSuccess();

    void onUserTagInitSuccess();
}
