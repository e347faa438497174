/*
 * Forwards each MAX ad-revenue callback to the wrapped listener. When
 * PangleAdRevenueUtil.isAdRevenue() allows it, it also repackages the paid ad's revenue data as a
 * JSON object and hands it to PAGSdk.setAdRevenue. The wrapped listener is called before the
 * report is built, so the app's own callback runs whether or not reporting is on.
 */
package com.minovex.adsdk.mediation.applovinmax;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.util.PangleAdRevenueUtil;

import org.json.JSONObject;

class AdRevenueListenerWrapper implements MaxAdRevenueListener {

    /**
     * May be null, in which case onAdRevenuePaid only does the reporting step.
     */
    private final MaxAdRevenueListener wrappedListener;

    AdRevenueListenerWrapper(final MaxAdRevenueListener listener) {
        wrappedListener = listener;
    }

    @Override
    public void onAdRevenuePaid(@NonNull MaxAd ad) {
        if (wrappedListener != null) {
            wrappedListener.onAdRevenuePaid(ad);
        }
        if (PangleAdRevenueUtil.isAdRevenue()) {
            sendRevenue(ad);
        }
    }

    private void sendRevenue(MaxAd ad) {
        // Everything up to the PAGSdk call sits in one try, so a failed getter, JSON put or SDK
        // call skips the report. The error is only printed and does not propagate out of
        // onAdRevenuePaid.
        try {
            double revenue = ad.getRevenue();
            // The country code comes from the AppLovin SDK configuration for the application held
            // by AppStatus, not from the ad itself.
            String countryCode = AppLovinSdk.getInstance(AppStatus.getInstance().getApplication()).getConfiguration().getCountryCode();
            String networkName = ad.getNetworkName();
            String adUnitId = ad.getAdUnitId();
            String adFormat = ad.getFormat().toString();
            String placement = ad.getPlacement();
            String networkPlacement = ad.getNetworkPlacement();
            // Fixed label sent with every report from this wrapper, whatever network served the
            // ad.
            String adMediationPlatform = "applovin_max_sdk";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("revenue", revenue);
            jsonObject.put("country_code", countryCode);
            jsonObject.put("network_name", networkName);
            jsonObject.put("ad_unit_id", adUnitId);
            jsonObject.put("ad_format", adFormat);
            jsonObject.put("placement", placement);
            jsonObject.put("network_placement", networkPlacement);
            jsonObject.put("device_ad_mediation_platform", adMediationPlatform);
            PAGSdk.setAdRevenue(jsonObject);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
