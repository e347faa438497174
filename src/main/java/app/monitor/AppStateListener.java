/*
 * Events raised by AppLifecycleMonitor, and onExit by CrashHandler.
 */
package app.monitor;

/**
 * 监视 App 的状态变化
 */
public interface AppStateListener {
    void onLaunch();

    void onExit();

    void onIdle();

    void onLongBackground();

    void onBackToForeground();

    void onBackground();
}
