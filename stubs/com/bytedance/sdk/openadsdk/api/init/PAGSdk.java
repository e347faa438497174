/*
 * Stand-in for Pangle's SDK entry point (outside code that can't be had here): init marks it
 * ready; revenue handed to setAdRevenue is written to the log under the tag "PAGSdk", as the SDK
 * would send it to its server.
 */
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class PAGSdk {

    public static final String TAG = "PAGSdk";

    private static volatile boolean initSuccess;

    public static void init(Context context, PAGInitCallback callback) {
        initSuccess = true;
        callback.success();
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static void setAdRevenue(JSONObject revenue) {
        Log.i(TAG, "setAdRevenue " + revenue);
    }

    public interface PAGInitCallback {
        void success();
    }
}
