package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adcache.AdShowRecord;
import adcache.AdShowRecordFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shown ad records kept in the app's own SharedPreferences file "ad_show_records": one key per ad
 * type holding a JSON array of {"adShowId", "record", "clicked"} entries, "record" being the
 * AdShowRecordJson text.
 */
public class AdRecordStorage {

    private static final String PREFS_NAME = "ad_show_records";

    private final SharedPreferences prefs;

    public AdRecordStorage(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private JSONArray entries(String adType) {
        try {
            return new JSONArray(prefs.getString(adType, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Appends the record to its type's list; the write reaches disk in the background.
     */
    public void save(String adType, String recordJson, String adShowId, String clicked) {
        try {
            JSONObject entry = new JSONObject();
            entry.put("adShowId", adShowId);
            entry.put("record", recordJson);
            entry.put("clicked", clicked);
            JSONArray array = entries(adType).put(entry);
            prefs.edit().putString(adType, array.toString()).apply();
        } catch (Exception e) {
        }
    }

    /**
     * Drops every stored record of the type.
     */
    public void remove(String adType) {
        prefs.edit().remove(adType).apply();
    }

    /**
     * Stored records of the given types, oldest first; a type with none is left out of the map.
     */
    public Map<String, List<AdShowRecord>> load(String... adTypes) {
        Map<String, List<AdShowRecord>> map = new HashMap<>();
        for (String adType : adTypes) {
            JSONArray array = entries(adType);
            List<AdShowRecord> records = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.optJSONObject(i);
                AdShowRecord record = entry == null ? null
                        : AdShowRecordFactory.fromJson(entry.optString("record"), AdShowRecord.ShowState.SHOWN);
                if (record != null) {
                    records.add(record);
                }
            }
            if (!records.isEmpty()) {
                map.put(adType, records);
            }
        }
        return map;
    }

    /**
     * Blocks until pending writes are on disk.
     */
    public void flush() {
        prefs.edit().commit();
    }

}
