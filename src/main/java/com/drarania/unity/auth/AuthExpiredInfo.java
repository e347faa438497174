package com.drarania.unity.auth;

import com.drarania.auth.result.AuthError;

/**
 * Sent to Unity as OnLoginExpired when the sign-in service reports an expired user token.
 */
public class AuthExpiredInfo {

    private final String userId;
    private final AuthError error;

    public AuthExpiredInfo(String userId, AuthError error) {
        this.userId = userId;
        this.error = error;
    }

    public String toJson() {
        return AndroidAuthBridge.getGson().toJson(this);
    }
}
