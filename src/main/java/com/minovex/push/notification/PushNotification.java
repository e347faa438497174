package com.minovex.push.notification;

/**
 * The push notification handed to a FullScreenIntentProvider.
 */
public class PushNotification {
}
