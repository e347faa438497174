/*
 * Runs a callback once its key has been both registered and marked ready, in either order.
 * pendingKeys records keys marked ready. Whichever call completes the pair runs the callback under
 * the lock and then clears both entries. For example, markReady("a") then register("a", r) runs r
 * inside register.
 */
package app.store;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import java.util.Map;
import java.util.Set;

public class RunnableRegistry {
    private final Map<String, Runnable> callbacks = new ArrayMap<>();
    private final Set<String> pendingKeys = new ArraySet<>();

    private RunnableRegistry() {
    }

    public static RunnableRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The runnable executes while the lock is held. The entries are removed only after run
     * returns, so a throwing runnable leaves them in place.
     */
    private void runAndRemove(String key) {
        synchronized (this) {
            Runnable runnable = callbacks.get(key);
            if (runnable != null) {
                runnable.run();
                callbacks.remove(key);
                pendingKeys.remove(key);
            }

        }
    }

    public void register(String key, Runnable call) {
        synchronized (this) {
            // A second register for a key whose callback has not run yet is ignored, and the first
            // callback stays.
            if (callbacks.containsKey(key)) {
                return;
            }

            callbacks.put(key, call);
            if (pendingKeys.contains(key)) {
                runAndRemove(key);
            }
        }
    }

    public void markReady(String key) {
        synchronized (this) {
            // Repeated markReady calls before the callback runs are ignored. After a run the key
            // is cleared, so the pairing can happen again.
            if (pendingKeys.contains(key)) {
                return;
            }

            pendingKeys.add(key);
            runAndRemove(key);
        }
    }

    private static class SingletonHolder {
        private static final RunnableRegistry INSTANCE = new RunnableRegistry();
    }
}
