/*
 * Reads and writes SharedPreferences by file name, keeping each opened file in a singleton's map
 * keyed by that name. Getters return the caller's default and setters do nothing when the Context
 * is null. Writes go through apply, which updates memory at once and saves to disk in the
 * background.
 */
package storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SharedPrefsHelper {

    /**
     * Keyed only by file name, so the first Context that opens a name supplies the instance every
     * later call gets.
     */
    Map<String, SharedPreferences> prefsCache = new HashMap<>();

    private SharedPrefsHelper() {

    }

    public static SharedPrefsHelper getInstance() {
        return SharedPrefsHolder.instance;
    }

    private static class SharedPrefsHolder {
        private static final SharedPrefsHelper instance = new SharedPrefsHelper();
    }

    private SharedPreferences getPrefs(Context context, String name) {
        // A null or empty name throws, even though a null Context has already been turned away by
        // the callers.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Empty name for SharedPreferences");
        }
        if (prefsCache.containsKey(name)) {
            return prefsCache.get(name);
        } else {
            SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            prefsCache.put(name, prefs);
            return prefs;
        }
    }


    public boolean getBoolean(Context context, String name, String key, boolean def) {
        if (context == null) return def;
        return getPrefs(context, name).getBoolean(key, def);
    }

    public long getLong(Context context, String name, String key, long def) {
        if (context == null) return def;
        return getPrefs(context, name).getLong(key, def);
    }

    public String getString(Context context, String name, String key, String def) {
        if (context == null) return def;
        return getPrefs(context, name).getString(key, def);
    }

    public void putBoolean(Context context, String name, String key, boolean value) {
        if (context == null) return;
        // apply returns before the disk write finishes, so the value can be read back at once but
        // may be lost if the process dies first.
        getPrefs(context, name).edit().putBoolean(key, value).apply();
    }

    public void putLong(Context context, String name, String key, long value) {
        if (context == null) return;
        getPrefs(context, name).edit().putLong(key, value).apply();
    }

    public void putString(Context context, String name, String key, String value) {
        if (context == null) return;
        getPrefs(context, name).edit().putString(key, value).apply();
    }

}
