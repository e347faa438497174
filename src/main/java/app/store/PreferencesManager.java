/*
 * A singleton that caches one PreferenceStore per SharedPreferences file name, each opened in
 * MODE_PRIVATE, with a fixed default file name. The store writes go through apply, which persists
 * asynchronously.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PreferencesManager {
    private final String defaultFileName = "grt_sdk_sp_file";
    /**
     * Keyed by file name; the Context from the first request for a name is the one used.
     */
    private final Map<String, PreferenceStore> stores = new ConcurrentHashMap<>();

    private PreferencesManager() {
    }

    public static PreferencesManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public PreferenceStore getDefaultStore(Context context) {
        return this.getStore(context, defaultFileName);
    }

    public PreferenceStore getStore(Context context, String name) {
        if (!this.stores.containsKey(name)) {
            this.stores.put(name, new PreferenceStore(context, name));
        }

        return this.stores.get(name);
    }

    /**
     * Drops only the cached wrapper, not the preferences file, so the next getStore call for that
     * name makes a new wrapper.
     */
    public void removeStore(String name) {
        this.stores.remove(name);
    }

    public static class PreferenceStore {
        private final SharedPreferences prefs;

        private PreferenceStore(Context context, String name) {
            this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        public SharedPreferences.Editor getEditor() {
            return this.prefs.edit();
        }

        public long getLong(String key, long defaultValue) {
            return this.prefs.getLong(key, defaultValue);
        }

        public String getString(String key, String defaultValue) {
            return this.prefs.getString(key, defaultValue);
        }

        public void putLong(String key, long value) {
            // Each put opens a fresh editor and applies a single key.
            this.getEditor().putLong(key, value).apply();
        }

        public void putString(String key, String value) {
            this.getEditor().putString(key, value).apply();
        }
    }

    private static class SingletonHolder {
        private static final PreferencesManager INSTANCE = new PreferencesManager();
    }
}
