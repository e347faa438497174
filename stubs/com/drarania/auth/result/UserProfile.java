/*
 * Stand-in for the sign-in service's user profile: the user id and the linked platforms.
 */
package com.drarania.auth.result;

import com.google.gson.Gson;

import java.util.List;

public class UserProfile {

    private final String userId;
    private final List<String> platforms;

    public UserProfile(String userId, List<String> platforms) {
        this.userId = userId;
        this.platforms = platforms;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
