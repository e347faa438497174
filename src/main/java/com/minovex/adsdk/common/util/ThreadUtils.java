package com.minovex.adsdk.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's two threads for its own work: one background thread that runs tasks in order, and
 * the main thread.
 */
public class ThreadUtils {

    private static final ExecutorService SINGLE_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "adsdk-single");
        thread.setDaemon(true);
        return thread;
    });

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    public static void runOnSingleThread(Runnable runnable) {
        SINGLE_THREAD.execute(runnable);
    }

    /** Runs at once when called on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            UI_HANDLER.post(runnable);
        }
    }
}
