/*
 * Mirrors the remote tag store into two preference stores, one for strings and one for lists,
 * which hold values in encoded form. applyConfig, reached through onEvent, first replaces the
 * strings and then the lists from a RemoteConfig. It writes plain values to memory and encoded
 * values to the preferences, and loadAll later decodes that stored form back into memory. Lists
 * are applied after strings and drop any string with the same key, so a key present in both kinds
 * ends up only as a list.
 */
package app.settings;

import android.app.Application;
import android.content.Context;

import core.ContextProvider;
import core.TagStore;

import java.util.List;
import java.util.Map;

import model.RemoteConfig;
import model.RemoteConfig.TagConfig;

import storage.AppHolder;
import storage.PrefsManager;

import util.ListSerializer;

public class RemoteSyncHandler extends SyncHandlerBase {

    public RemoteSyncHandler(TagStore store) {
        super(store);
    }

    private PrefsManager.Prefs getListSyncer(Context context) {
        return PrefsManager.getInstance().getRemoteListPrefs(context);
    }

    private PrefsManager.Prefs getMapSyncer(Context context) {
        return PrefsManager.getInstance().getRemoteStringPrefs(context);
    }

    /**
     * Stored values go through ListTag.decode before ListSerializer turns them back into a list,
     * the reverse of the getEncodedValues form that applyListConfig writes.
     */
    private void loadLists(ContextProvider activity) {
        Map<?, ?> tags = getListSyncer(activity.getContext()).getAll();
        if (tags != null && !tags.isEmpty()) {
            Map<String, List<String>> lists = getStore().getRemoteTags().getLists();
            for (Map.Entry<?, ?> entry : tags.entrySet()) {
                lists.put((String) entry.getKey(),
                        ListSerializer.deserialize(TagConfig.ListTag.decode(String.valueOf(entry.getValue()))));
            }
        }
    }

    private void loadMaps(ContextProvider activity) {
        Map<?, ?> values = getMapSyncer(activity.getContext()).getAll();
        if (values != null && !values.isEmpty()) {
            Map<String, String> map = getStore().getRemoteTags().getStrings();
            // The map holds plain text, so each stored string is decoded by StringTag.decode on
            // the way in.
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                map.put((String) entry.getKey(), TagConfig.StringTag.decode(String.valueOf(entry.getValue())));
            }
        }
    }

    private void applyListConfig(RemoteConfig config) {
        TagConfig section = config.getTagConfig();
        // A missing section or an empty tag list returns before anything is cleared, so the
        // existing remote lists are kept, not wiped.
        if (section == null) {
            return;
        }
        List<TagConfig.ListTag> list = section.getListTags();
        if (list == null || list.isEmpty()) {
            return;
        }
        Application context = AppHolder.getInstance().getApplication();
        PrefsManager.Prefs listSyncer = getListSyncer(context);
        Map<String, List<String>> lists = getStore().getRemoteTags().getLists();
        // Clearing both stores first makes the config the whole list set: a key absent from it
        // disappears from memory and preferences.
        listSyncer.clear();
        lists.clear();
        PrefsManager.Prefs mapSyncer = getMapSyncer(context);
        Map<String, String> maps = getStore().getRemoteTags().getStrings();

        for (TagConfig.ListTag entry : list) {
            String key = entry.getKey();
            lists.put(key, entry.getValues());
            listSyncer.put(key, entry.getEncodedValues());
            // This removal lets lists win. If one config has string "a" and list "a",
            // applyMapConfig stores "a" as a string, then this loop moves it to the lists.
            mapSyncer.remove(key);
            maps.remove(key);
        }
    }

    private void applyMapConfig(RemoteConfig config) {
        TagConfig section = config.getTagConfig();
        if (section == null) {
            return;
        }
        List<TagConfig.StringTag> list = section.getStringTags();
        if (list == null || list.isEmpty()) {
            return;
        }
        PrefsManager.Prefs mapSyncer = getMapSyncer(AppHolder.getInstance().getApplication());
        Map<String, String> maps = getStore().getRemoteTags().getStrings();
        // Same replace-all rule as the lists; an empty or missing string section leaves the stored
        // strings untouched.
        mapSyncer.clear();
        maps.clear();
        for (TagConfig.StringTag entry : list) {
            String key = entry.getKey();
            maps.put(key, entry.getValue());
            mapSyncer.put(key, entry.getEncodedValue());
        }
    }

    @Override
    public void loadAll(ContextProvider activity) {
        loadMaps(activity);
        loadLists(activity);
    }

    @Override
    public void applyConfig(RemoteConfig response) {
        // Strings must go first; reversing the order would let a string survive next to a list
        // with the same key.
        applyMapConfig(response);
        applyListConfig(response);
    }
}
