package com.minovex.adsdk.core.config.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad unit's price from the price server's data array.
 */
public class AdPrice {

    private String adUnitId;
    private double ecpm;

    /**
     * Each element of the data array, e.g. {"adUnitId":"a","ecpm":1.5}, keyed by its adUnitId.
     */
    public static Map<String, AdPrice> getFromJson(JSONArray data) throws JSONException {
        Map<String, AdPrice> prices = new HashMap<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            AdPrice adPrice = new AdPrice();
            adPrice.adUnitId = item.getString("adUnitId");
            adPrice.ecpm = item.getDouble("ecpm");
            prices.put(adPrice.adUnitId, adPrice);
        }
        return prices;
    }

    public double getEcpm() {
        return ecpm;
    }

    @Override
    public String toString() {
        return adUnitId + "=" + ecpm;
    }
}
