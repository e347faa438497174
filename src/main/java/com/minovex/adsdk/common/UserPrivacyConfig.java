package com.minovex.adsdk.common;

/**
 * The user's US privacy (CCPA) choice, as the app last set it; not agreed until set.
 */
public class UserPrivacyConfig {

    private static volatile boolean usPrivacyAgreed;

    public static boolean isUSPrivacyAgreed() {
        return usPrivacyAgreed;
    }

    public static void setUSPrivacyAgreed(boolean agreed) {
        usPrivacyAgreed = agreed;
    }
}
