package adload;

import android.content.Context;

import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.minovex.adsdk.common.UserPrivacyConfig;

/**
 * Runs before every load of a MAX ad: MAX reads the user's US privacy choice when it requests an
 * ad, so the current choice is handed to it each time in case it changed since the last load.
 */
public class MaxLoadHelper {

    public static void beforeLoadInterstitial(Context context, MaxInterstitialAd ad) {
        applyPrivacy(context);
    }

    public static void beforeLoadRewarded(Context context, MaxRewardedAd ad) {
        applyPrivacy(context);
    }

    public static void beforeLoadNative(Context context, MaxNativeAdLoader adLoader) {
        applyPrivacy(context);
    }

    public static void beforeLoadAppOpen(Context context, MaxAppOpenAd ad) {
        applyPrivacy(context);
    }

    private static void applyPrivacy(Context context) {
        AppLovinPrivacySettings.setDoNotSell(!UserPrivacyConfig.isUSPrivacyAgreed(), context);
    }
}
