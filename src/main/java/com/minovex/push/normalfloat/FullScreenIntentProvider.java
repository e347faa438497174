package com.minovex.push.normalfloat;

import android.content.Context;
import android.content.Intent;

import com.minovex.push.notification.PushNotification;

/**
 * Builds the full-screen Intent for a notification.
 */
public interface FullScreenIntentProvider {
    Intent getIntent(Context context, Intent sourceIntent, PushNotification notification);
}
