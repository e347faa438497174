package com.minovex.adsdk.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tasks that rely on the SDK's init: a task dealt before init waits under its key (a later one
 * with the same key replaces it) and runs when init marks the SDK ready; after that, tasks run at
 * once.
 */
public class AdRelyTaskManager {

    private final Map<String, Runnable> pendingTasks = new LinkedHashMap<>();
    private boolean ready;

    private AdRelyTaskManager() {
    }

    public static AdRelyTaskManager getInstance() {
        return Holder.INSTANCE;
    }

    public void dealTask(String key, Runnable task) {
        synchronized (this) {
            if (!ready) {
                pendingTasks.put(key, task);
                return;
            }
        }
        task.run();
    }

    public void markReady() {
        List<Runnable> tasks;
        synchronized (this) {
            ready = true;
            tasks = new ArrayList<>(pendingTasks.values());
            pendingTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    private static class Holder {
        private static final AdRelyTaskManager INSTANCE = new AdRelyTaskManager();
    }
}
