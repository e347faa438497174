package com.minovex.adsdk.common;

/**
 * The user's US privacy (CCPA) choice. Nothing in this kit sets it, so it is not agreed.
 */
public class UserPrivacyConfig {

    public static boolean isUSPrivacyAgreed() {
        return false;
    }
}
