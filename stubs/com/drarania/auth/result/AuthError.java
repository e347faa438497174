/*
 * Stand-in for the sign-in service's error: a code and a message.
 */
package com.drarania.auth.result;

public class AuthError {

    private final int code;
    private final String message;

    public AuthError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
