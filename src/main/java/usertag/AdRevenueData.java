/*
 * Carries the revenue details of one ad fill or impression handed to UserTagBridge listeners; the
 * type and unit id getters never return null or empty.
 */
package usertag;

import android.text.TextUtils;

import java.util.Locale;

public class AdRevenueData {
    private String adType;
    private String adNetwork;
    private String adUnitId;
    private String adPlacement;
    private String currency;
    private double revenue;

    public String getAdType() {
        return valueOrVoid(adType);
    }

    public double getRevenue() {
        return revenue;
    }

    public String getAdUnitId() {
        return valueOrVoid(adUnitId);
    }

    /**
     * Null and empty strings both become "void", so isValidInterstitial can call toLowerCase on
     * the result without a null check.
     */
    String valueOrVoid(String string) {
        return TextUtils.isEmpty(string) ? "void" : string;
    }

    /**
     * The type comparison ignores case under Locale.US, and revenue must be above zero. Example:
     * "Interstitial" with 0.01 is valid, with 0 it is not.
     */
    public boolean isValidInterstitial() {
        return TextUtils.equals(getAdType().toLowerCase(Locale.US), "interstitial") && getRevenue() > 0;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setPlacement(String adPlacement) {
        this.adPlacement = adPlacement;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

}
