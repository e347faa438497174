/*
 * Drives AppLifecycleMonitor through Robolectric activity lifecycles. It checks the order of the
 * AppStateListener callbacks and of the app_launch reports logged under AbCenterAnalyzeUtil.TAG.
 * record merges both into one list: at each callback it first moves the reports logged so far, so
 * a report logged before a callback comes before it. drain collects any reports left, returns the
 * whole list as one comma-joined string and empties it. Advancing the main looper's clock moves
 * the monitor past its check interval and its background threshold.
 */
package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import config.ThresholdConfig;
import config.TimingConfig;

/** Instrumenting app.monitor makes its System.currentTimeMillis follow the looper's clock. */
@Config(instrumentedPackages = "app.monitor")
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleMonitorTest {

    private final List<String> events = new ArrayList<>();

    /** Moves the launch reports sent so far into events, then adds the callback. */
    private void record(String callback) {
        // ShadowLog keeps log lines in memory. Clearing it after copying stops a report from being
        // moved twice.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AbCenterAnalyzeUtil.TAG)) {
            events.add(item.msg);
        }
        ShadowLog.clear();
        if (callback != null) {
            events.add(callback);
        }
    }

    private String drain() {
        record(null);
        String all = String.join(", ", events);
        events.clear();
        return all;
    }

    @Test
    public void activitiesGiveCallbacksAndLaunchReportsInOrder() {
        AppLifecycleMonitor monitor = AppLifecycleMonitor.getInstance();
        monitor.setListener(new AppStateListener() {
            public void onLaunch() { record("launch"); }
            public void onExit() { record("exit"); }
            public void onIdle() { record("idle"); }
            public void onLongBackground() { record("longBackground"); }
            public void onBackToForeground() { record("backToForeground"); }
            public void onBackground() { record("background"); }
        });
        monitor.registerLifecycle(RuntimeEnvironment.getApplication());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // A launch from an intent with this extra is reported as launch_type=2, and the monitor
        // removes the extra afterwards.
        Intent pushClick = new Intent().putExtra("hms_push_click_intent", true);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class, pushClick).setup();
        assertEquals("app_launch launch_type=2, launch", drain());
        assertFalse(first.get().getIntent().hasExtra("hms_push_click_intent"));
        // One check interval with the activity in front gives a single idle callback.
        looper.idleFor(Duration.ofMillis(TimingConfig.CHECK_INTERVAL));
        assertEquals("idle", drain());

        // Recreated for a configuration change: the old instance stops before the new one starts.
        first.recreate();
        assertEquals("", drain());

        // The second activity starts before the first stops, so the app stays in front.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertEquals("", drain());
        second.pause().stop();
        assertEquals("background", drain());
        // Idling in the background for three check intervals gives no callback.
        looper.idleFor(Duration.ofMillis(3 * TimingConfig.CHECK_INTERVAL));
        assertEquals("", drain());

        second.restart();
        // A return from the background is reported as launch_type=1 before backToForeground.
        assertEquals("app_launch launch_type=1, backToForeground", drain());
        second.stop();
        assertEquals("background", drain());
        // Idling one millisecond past the background threshold makes the next return fire
        // longBackground before the launch report.
        looper.idleFor(Duration.ofMillis(ThresholdConfig.BACKGROUND_THRESHOLD + 1));
        second.restart();
        assertEquals("longBackground, app_launch launch_type=1, backToForeground", drain());
    }
}
