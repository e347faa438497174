/*
 * Turns a queued fill record into a shown one and serializes records to the JSON that storage and
 * reporting use.
 */
package adcache;

import android.util.Log;

import ad.stats.AdIdHelper;
import ad.stats.AdUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdShowRecordJson {

    /**
     * Mutates and returns the same fill record: adShowId, secondary network, secondary unit, value
     * and timestamp are taken at show time, while secId, primary network and ad unit id keep their
     * fill-time values.
     */
    public static AdShowRecord recordShown(AdShowRecord adShowRecord, AdUnit adUnit) {
        String placementId = adUnit.getPlacementId();
        String secId = AdIdHelper.getInstance().getSecId(placementId);
        adShowRecord.setAdShowId(AdIdHelper.getInstance().createAdShowId(placementId, secId));
        adShowRecord.setSecondaryNetwork(adUnit.getSecondaryNetwork());
        adShowRecord.setSecondaryAdUnitId(adUnit.getSecondaryAdUnitId());
        adShowRecord.setAdValue(adUnit.getAdValue());
        adShowRecord.setTimestamp(System.currentTimeMillis());
        adShowRecord.setShowState(AdShowRecord.ShowState.SHOWN);
        return adShowRecord;
    }

    /**
     * Keys mirror those read by AdShowRecordFactory.fromJson, with the timestamp under "ts". In
     * org.json a null string value removes its key, and a non-finite adValue makes put throw,
     * which is logged and leaves ts out of the returned object.
     */
    public static JSONObject toJson(AdShowRecord record) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adShowId", record.getAdShowId());
            jsonObject.put("secId", record.getSecId());
            jsonObject.put("primaryNetwork", record.getPrimaryNetwork());
            jsonObject.put("adUnitId", record.getAdUnitId());
            jsonObject.put("clicked", record.isClicked());
            jsonObject.put("secondaryNetwork", record.getSecondaryNetwork());
            jsonObject.put("secondaryAdUnitId", record.getSecondaryAdUnitId());
            jsonObject.put("adValue", record.getAdValue());
            jsonObject.put("ts", record.getTimestamp());
        } catch (JSONException e) {
            Log.d("AdShowCache", "toJson: JSONException:" + e.getMessage());
        }
        return jsonObject;
    }

}
