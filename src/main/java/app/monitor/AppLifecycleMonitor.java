/*
 * Turns Activity lifecycle callbacks into AppStateListener events. The first creation of a
 * non-ignored Activity fires onLaunch. A start count dropping to zero marks the background, and
 * the next start fires onBackToForeground, preceded by onLongBackground when the app was away
 * longer than ThresholdConfig.BACKGROUND_THRESHOLD. While in the foreground, a main-thread Handler
 * calls onIdle every TimingConfig.CHECK_INTERVAL, and going to the background removes those posts.
 * The listener must be set before the first Activity is created, or onLaunch and the idle loop
 * never start.
 */
package app.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import push.PushLaunchTracker;

import config.ThresholdConfig;
import config.TimingConfig;

/**
 * app 生命周期监听器
 */
public class AppLifecycleMonitor {

    /**
     * Number of started, non-ignored activities; raised in onActivityStarted and lowered in
     * onActivityStopped.
     */
    private int startedCount = 0;
    /**
     * Set when the app goes to the background and read on its return to the foreground.
     */
    private long backgroundTime;
    private volatile boolean inBackground = false;
    private volatile boolean initialized = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppStateListener listener;
    /**
     * Double-checked locking; volatile makes the fully built instance visible to other threads.
     */
    private static volatile AppLifecycleMonitor instance;

    private AppLifecycleMonitor() {
    }

    private void removeCallbacks() {
        // A null token removes every pending runnable and message on this handler, ending the idle
        // loop.
        handler.removeCallbacksAndMessages(null);
    }

    public static AppLifecycleMonitor getInstance() {
        if (instance == null) {
            synchronized (AppLifecycleMonitor.class) {
                if (instance == null) {
                    instance = new AppLifecycleMonitor();
                }
            }
        }
        return instance;
    }

    private void runCheck() {
        // Reposts itself after each call, so onIdle repeats until removeCallbacks runs.
        listener.onIdle();
        scheduleCheck();
    }

    private void scheduleCheck() {
        handler.postDelayed(this::runCheck, TimingConfig.CHECK_INTERVAL);
    }

    private void removeClickExtra(Intent intent) {
        try {
            if (intent != null) {
                // Cleared when the app goes to the background, so a later return that reads the
                // same Activity's intent is reported as a normal launch (1), not a push click (2).
                intent.removeExtra("hms_push_click_intent");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void reportPushIntent(Intent intent) {
        try {
            // 检查 intent 是否有推送点击参数
            if (intent != null && intent.getBooleanExtra("hms_push_click_intent", false)) {
                // 有推送点击参数，处理推送点击事件
                PushLaunchTracker.getInstance().reportLaunch(2);

                // 移除点击参数，避免下次误判
                intent.removeExtra("hms_push_click_intent");
            } else {
                // 没有推送点击事件，处理正常的启动事件
                PushLaunchTracker.getInstance().reportLaunch(1);
            }
        } catch (Exception e) {
            // A launch is still reported, as a normal one, when reading the intent fails.
            PushLaunchTracker.getInstance().reportLaunch(1);
            e.printStackTrace();
        }
    }

    public boolean hasInitialized() {
        return initialized;
    }

    public void registerLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new EmptyLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Ignored activities take no part in launch detection or start counting.
                if (PushLaunchTracker.getInstance().isIgnored(activity.getClass())) {
                    return;
                }
                // 冷启动时执行
                if (!initialized) {
                    reportPushIntent(activity.getIntent());        // 上报推送启动事件
                    if (listener != null) {
                        listener.onLaunch();
                        scheduleCheck();
                    }
                    // Set even when no listener is present, so a listener set later never receives
                    // onLaunch.
                    initialized = true;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (PushLaunchTracker.getInstance().isIgnored(activity.getClass())) {
                    return;
                }
                // 根据 activityLifecycleCallbacks 的原理，onActivityStarted 先于 onActivityStopped 执行
                // 应用切换到某个 activity 时，会先执行新 activity 的 onActivityStarted ，后执行原 activity 的 onActivityStopped
                // 因此在所有 activity 生命周期完成后，即 startedCount 自减到 0 时，应用就在后台运行
                if (startedCount++ >= 0 && inBackground) {
                    inBackground = false;
                    if (listener != null) {
                        scheduleCheck();

                        // 此时从后台变为前台，后台时间超过阈值时回调
                        if (Math.abs(System.currentTimeMillis() - backgroundTime) > ThresholdConfig.BACKGROUND_THRESHOLD) {
                            listener.onLongBackground();
                        }
                        reportPushIntent(activity.getIntent());        // 上报启动事件
                        listener.onBackToForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (PushLaunchTracker.getInstance().isIgnored(activity.getClass())) {
                    return;
                }
                // 应用被销毁或者切换到其它 app 时触发
                // An activity recreated for a configuration change stops before its new instance
                // starts, so that stop does not count as going to the background.
                inBackground = --startedCount <= 0 && !activity.isChangingConfigurations();
                if (inBackground && listener != null) {
                    // Recorded, and the idle loop stopped, only when a listener is set.
                    backgroundTime = System.currentTimeMillis();
                    removeCallbacks();
                    removeClickExtra(activity.getIntent());
                    listener.onBackground();
                }
            }
        });
    }

    public void setListener(AppStateListener listener) {
        this.listener = listener;
    }

    /**
     * No-op callbacks, so the anonymous subclass overrides only the three events it uses.
     */
    private static class EmptyLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
