package com.drarania.unity.auth;

import android.util.Log;

/**
 * The sign-in bridge's log: debug lines show only while logs are switched on (init sets it from
 * AuthSetting); errors always reach the system log.
 */
public class LogUtil {

    private static final String TAG = "AndroidAuthBridge";

    private static volatile boolean showLog;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void d(String msg) {
        if (showLog) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
