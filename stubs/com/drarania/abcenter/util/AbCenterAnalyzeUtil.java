/*
 * Stand-in for the AB center's analytics sink (outside code that can't be had here). It sends
 * nothing anywhere: each event is written to the log under the tag "AbCenterAnalyze", in the form
 * getEventLog gives, so that a run or a test can read what the kit reports.
 */
package com.drarania.abcenter.util;

import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class AbCenterAnalyzeUtil {

    public static final String TAG = "AbCenterAnalyze";

    public static void sendEvent(String event, Bundle params) {
        Log.i(TAG, getEventLog(event, params));
    }

    /** The event name, then each parameter as key=value in key order. */
    public static String getEventLog(String event, Bundle params) {
        StringBuilder log = new StringBuilder(event);
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                log.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        return log.toString();
    }
}
