package push;

import android.app.Activity;
import android.os.Bundle;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;

import app.store.ActivityFilter;

/**
 * Reports how the app was launched (1 normally, 2 from a push click) and tells which activities
 * the lifecycle monitor ignores: those held by ActivityFilter.
 */
public class PushLaunchTracker {

    private static final PushLaunchTracker INSTANCE = new PushLaunchTracker();

    private PushLaunchTracker() {
    }

    public static PushLaunchTracker getInstance() {
        return INSTANCE;
    }

    public boolean isIgnored(Class<? extends Activity> activityClass) {
        return ActivityFilter.getInstance().containsActivity(activityClass);
    }

    public void reportLaunch(int launchType) {
        Bundle params = new Bundle();
        params.putInt("launch_type", launchType);
        AbCenterAnalyzeUtil.sendEvent("app_launch", params);
    }
}
