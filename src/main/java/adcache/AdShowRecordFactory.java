/*
 * Builds AdShowRecord instances either from the JSON written by AdShowRecordJson.toJson or from a
 * live ad unit. fromJson reads each field with the opt getters, and fromEvent copies ids, networks
 * and value from the unit plus the current secId, adding show-time fields only for SHOWN.
 */
package adcache;

import ad.stats.AdIdHelper;
import ad.stats.AdUnit;

import org.json.JSONObject;

public class AdShowRecordFactory {

    /**
     * Missing keys fall back to the opt defaults: empty strings, false, NaN for adValue and 0 for
     * ts; null is returned when the string cannot be parsed as a JSON object.
     */
    public static AdShowRecord fromJson(String json, AdShowRecord.ShowState showState) {
        AdShowRecord record = new AdShowRecord();
        try {
            JSONObject jsonObject = new JSONObject(json);
            record.setAdShowId(jsonObject.optString("adShowId"));
            record.setSecId(jsonObject.optString("secId"));
            record.setPrimaryNetwork(jsonObject.optString("primaryNetwork"));
            record.setAdUnitId(jsonObject.optString("adUnitId"));
            record.setClicked(jsonObject.optBoolean("clicked"));
            record.setSecondaryNetwork(jsonObject.optString("secondaryNetwork"));
            record.setSecondaryAdUnitId(jsonObject.optString("secondaryAdUnitId"));
            record.setAdValue(jsonObject.optDouble("adValue"));
            record.setTimestamp(jsonObject.optLong("ts"));
            record.setShowState(showState);
            return record;
        } catch (Exception e) {
            return null;
        }
    }

    public static AdShowRecord fromEvent(AdUnit adUnit, AdShowRecord.ShowState showState) {
        AdShowRecord adShowRecord = new AdShowRecord();
        adShowRecord.setSecId(AdIdHelper.getInstance().getCurrentSecId());
        adShowRecord.setPrimaryNetwork(adUnit.getNetwork().getName());
        adShowRecord.setAdUnitId(adUnit.getAdUnitId());
        adShowRecord.setSecondaryNetwork(adUnit.getSecondaryNetwork());
        adShowRecord.setSecondaryAdUnitId(adUnit.getSecondaryAdUnitId());
        adShowRecord.setAdValue(adUnit.getAdValue());
        // Only SHOWN records get a timestamp, state and adShowId; a FILLED record keeps timestamp
        // 0, a null adShowId and no showState until AdShowRecordJson.recordShown fills them in.
        // The id uses getSecId for the placement, a different call from the getCurrentSecId value
        // stored in secId.
        if (showState == AdShowRecord.ShowState.SHOWN) {
            adShowRecord.setClicked(false);
            adShowRecord.setTimestamp(System.currentTimeMillis());
            adShowRecord.setShowState(AdShowRecord.ShowState.SHOWN);
            String secId = AdIdHelper.getInstance().getSecId(adUnit.getPlacementId());
            adShowRecord.setAdShowId(AdIdHelper.getInstance().createAdShowId(adUnit.getPlacementId(), secId));
        }
        return adShowRecord;
    }

}
