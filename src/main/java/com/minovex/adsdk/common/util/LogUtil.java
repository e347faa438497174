package com.minovex.adsdk.common.util;

import android.util.Log;

/**
 * The ad SDK's log: info and debug lines show only while logs are switched on; errors and
 * warnings always reach the system log.
 */
public class LogUtil {

    private static volatile boolean showLog;

    public static boolean isShowLog() {
        return showLog;
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void d(String tag, String msg) {
        if (showLog) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (showLog) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
