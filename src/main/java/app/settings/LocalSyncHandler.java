/*
 * Keeps the local tag store's string and list entries in step with two preference stores: one
 * holds strings, the other holds lists serialized with ListSerializer. loadAll copies the
 * persisted entries into the in-memory maps. setString, setList and remove each change the map and
 * its preference store together. Writing a key as one kind deletes the same key from the other
 * kind, so a key these writers set is held either as a string or as a list.
 */
package app.settings;

import android.app.Application;
import android.content.Context;

import core.ContextProvider;
import core.TagStore;

import java.util.List;
import java.util.Map;

import storage.AppHolder;
import storage.PrefsManager;

import util.ListSerializer;

public class LocalSyncHandler extends SyncHandlerBase {

    public LocalSyncHandler(TagStore store) {
        super(store);
    }

    private PrefsManager.Prefs getListSyncer(Context context) {
        return PrefsManager.getInstance().getLocalListPrefs(context);
    }

    private PrefsManager.Prefs getMapSyncer(Context context) {
        return PrefsManager.getInstance().getLocalStringPrefs(context);
    }

    /**
     * Entries are added over what the map already holds and nothing is cleared first, so in-memory
     * keys missing from the preferences keep their values. A key that is not a String fails the
     * cast.
     */
    private void loadLists(ContextProvider activity) {
        Map<?, ?> tags = getListSyncer(activity.getContext()).getAll();
        if (tags != null && !tags.isEmpty()) {
            Map<String, List<String>> lists = getStore().getLocalTags().getLists();
            for (Map.Entry<?, ?> entry : tags.entrySet()) {
                lists.put((String) entry.getKey(), ListSerializer.deserialize(String.valueOf(entry.getValue())));
            }
        }
    }

    private void loadMaps(ContextProvider activity) {
        Map<?, ?> values = getMapSyncer(activity.getContext()).getAll();
        if (values != null && !values.isEmpty()) {
            Map<String, String> map = getStore().getLocalTags().getStrings();
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                map.put((String) entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    /**
     * Takes the store and the map together so the preferences and memory for one kind never
     * disagree about a key.
     */
    private void removeKey(String key, PrefsManager.Prefs tagSyncer, Map<?, ?> map) {
        tagSyncer.remove(key);
        map.remove(key);
    }

    @Override
    public void setList(String key, List<String> list) {
        // Writes use the application context from AppHolder, so unlike loadAll they need no
        // ContextProvider.
        Application context = AppHolder.getInstance().getApplication();
        PrefsManager.Prefs listSyncer = getListSyncer(context);
        Map<String, List<String>> lists = getStore().getLocalTags().getLists();
        lists.put(key, list);
        listSyncer.put(key, ListSerializer.serialize(list));
        // Dropping the key from the string side keeps the one-kind rule: setString("a", "x")
        // followed by setList("a", list) leaves "a" only as a list.
        removeKey(key, getMapSyncer(context), getStore().getLocalTags().getStrings());
    }

    @Override
    public void remove(String key) {
        Application context = AppHolder.getInstance().getApplication();
        PrefsManager.Prefs mapSyncer = getMapSyncer(context);
        Map<String, String> maps = getStore().getLocalTags().getStrings();
        // Both kinds are cleared because the caller names only a key, and the key may be held as
        // either kind.
        removeKey(key, mapSyncer, maps);
        PrefsManager.Prefs listSyncer = getListSyncer(context);
        Map<String, List<String>> tags = getStore().getLocalTags().getLists();
        removeKey(key, listSyncer, tags);
    }

    @Override
    public void loadAll(ContextProvider activity) {
        loadMaps(activity);
        loadLists(activity);
    }

    @Override
    public void setString(String key, String value) {
        Application context = AppHolder.getInstance().getApplication();
        PrefsManager.Prefs mapSyncer = getMapSyncer(context);
        Map<String, String> maps = getStore().getLocalTags().getStrings();
        maps.put(key, value);
        mapSyncer.put(key, value);
        // Mirror of setList: the key leaves the list side, so a later loadAll cannot restore an
        // older list for it.
        removeKey(key, getListSyncer(context), getStore().getLocalTags().getLists());
    }
}
