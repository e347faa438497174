package com.minovex.push.notification;

/**
 * Push module settings handed over in KitInitParams.
 */
public class PushConfig {
}
