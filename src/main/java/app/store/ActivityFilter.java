/*
 * A lazily created singleton that reports whether an Activity class is in its list.
 */
package app.store;

import android.app.Activity;

import java.util.List;

public class ActivityFilter {
    private List<Class<? extends Activity>> activities;

    private ActivityFilter() {
    }

    public static ActivityFilter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns false for a null class or when no list is set.
     */
    public boolean containsActivity(Class<? extends Activity> activityClass) {
        return activityClass != null && activities != null && activities.contains(activityClass);
    }

    private static class SingletonHolder {
        private static final ActivityFilter INSTANCE = new ActivityFilter();
    }
}
