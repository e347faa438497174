/*
 * Stand-in for the sign-in service's login result.
 */
package com.drarania.auth.result;

public class LoginResult {

    private final String userId;
    private final String platform;
    private final String token;
    private final boolean newUser;

    public LoginResult(String userId, String platform, String token, boolean newUser) {
        this.userId = userId;
        this.platform = platform;
        this.token = token;
        this.newUser = newUser;
    }
}
