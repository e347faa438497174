package com.minovex.adsdk.common.util;

import android.os.Bundle;

/**
 * An ad error: a code, a message and, for errors a network reported, that network's own error
 * values in an extra bundle. The constants are the SDK's shared errors; createExtraMsgError gives
 * a copy with more detail in its message.
 */
public class AdError {

    public static final AdError NoFill = new AdError(1001, "no fill");
    public static final AdError AppInBackground = new AdError(1002, "app in background");
    public static final AdError AdLoadFail = new AdError(1003, "ad load fail");
    public static final AdError AdShowFail = new AdError(1004, "ad show fail");

    private final int code;
    private final String errorMessage;
    private final Bundle extraBundle;

    public AdError(int code, String errorMessage) {
        this(code, errorMessage, new Bundle());
    }

    public AdError(int code, String errorMessage, Bundle extraBundle) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.extraBundle = extraBundle;
    }

    public AdError createExtraMsgError(String extraMsg) {
        return new AdError(code, errorMessage + ": " + extraMsg, extraBundle);
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** "" when the network gave no such value. */
    public String getExtraBundleValue(String key) {
        return extraBundle.getString(key, "");
    }
}
