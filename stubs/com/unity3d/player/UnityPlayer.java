/*
 * Stand-in for the Unity player (the Unity host can't be had here). The game sets currentActivity;
 * UnitySendMessage prints the message Unity would receive and writes it to the log under the tag
 * "UnityPlayer", so that a run or a test can read it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("Unity receives " + line);
        Log.i(TAG, line);
    }
}
