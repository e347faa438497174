/*
 * Reads the Android ID from secure settings and the model name from Build; getDeviceId returns
 * null when the setting is absent.
 */
package com.drarania.unity.nativeutil.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * The Android ID of the device.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsHardwareModel() {
        return Build.MODEL;
    }
}
