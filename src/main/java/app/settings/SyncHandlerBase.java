/*
 * Shared base for the sync handlers. It holds the TagStore that subclasses reach through getStore,
 * and every SyncHandler callback gets an empty body here, so subclasses override only what they
 * support. onEvent forwards to applyConfig only when shouldSync accepts the mode.
 */
package app.settings;

import android.content.Context;

import core.TagStore;

import java.util.List;
import java.util.Map;

import model.RemoteConfig;
import model.SyncConfig;

import storage.PrefsManager;

import usertag.AdRevenueData;

public abstract class SyncHandlerBase implements SyncHandler {

    private final TagStore store;

    public SyncHandlerBase(TagStore store) {
        this.store = store;
    }

    /**
     * Returns the default preference store, in contrast to the local and remote stores the
     * subclasses pick for themselves.
     */
    protected static PrefsManager.Prefs syncerFor(Context context) {
        return PrefsManager.getInstance().getDefaultPrefs(context);
    }

    @Override
    public void onEvent(RemoteConfig response, SyncConfig.Mode mode) {
        if (shouldSync(mode)) {
            applyConfig(response);
        }
    }

    // Hook for subclasses; called from onEvent when the mode allows syncing.
    public void applyConfig(RemoteConfig response) {
    }

    @Override
    public void onStart(AdRevenueData activity) {
    }

    @Override
    public void onStop(AdRevenueData activity) {
    }

    @Override
    public void setString(String key, String value) {
    }

    @Override
    public void setList(String key, List<String> values) {
    }

    @Override
    public void remove(String key) {
    }

    @Override
    public void replaceStrings(Map<String, String> values) {
    }

    @Override
    public void mergeStrings(Map<String, String> values) {
    }

    @Override
    public void applyStrings(Map<String, String> values) {
    }

    public boolean shouldSync(SyncConfig.Mode mode) {
        // Only ALL and EXCLUDE_AF_PUSH_API allow syncing; any other mode, including null, makes
        // onEvent skip applyConfig.
        return mode == SyncConfig.Mode.ALL || mode == SyncConfig.Mode.EXCLUDE_AF_PUSH_API;
    }

    protected TagStore getStore() {
        return store;
    }
}
