/*
 * Stand-in for the sign-in service's client (outside code that can't be had here). It keeps, in
 * memory, one user per platform account and the signed-in user with a token that expires after an
 * hour (SystemClock time). Login signs in the platform's user, creating one the first time; link
 * and unlink add and remove platforms of the signed-in user; refresh renews the token or, once it
 * has expired, reports the expiry to the listener and signs the user out. No sign-in screen is
 * opened, so every action answers at once on the caller's thread.
 */
package authsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.drarania.auth.result.AuthError;
import com.drarania.auth.result.LoginResult;
import com.drarania.auth.result.UserProfile;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import authcallback.FailureCallback;
import authcallback.LoginCallback;
import authcallback.ProfileCallback;
import authcallback.SuccessCallback;
import authconfig.AuthConfig;
import authconfig.AuthEventListener;
import authtype.AuthPlatform;

public class AuthClient {

    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_NOT_SIGNED_IN = 2;
    public static final int ERROR_LINKED_TO_OTHER_USER = 3;
    public static final int ERROR_NOT_LINKED = 4;
    public static final int ERROR_TOKEN_EXPIRED = 5;
    public static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    private static final String TAG = "AuthClient";

    private static class User {
        final String id = UUID.randomUUID().toString();
        final Set<AuthPlatform> platforms = EnumSet.noneOf(AuthPlatform.class);
        String token;
        long tokenExpiresAt;
    }

    private static AuthConfig config;
    private static AuthEventListener listener;
    private static final Map<AuthPlatform, User> users = new HashMap<>();
    private static User current;

    public static void init(AuthConfig authConfig, AuthEventListener eventListener) {
        config = authConfig;
        listener = eventListener;
    }

    public static void login(AuthPlatform platform, Activity activity, LoginCallback success,
                             FailureCallback failure, int requestCode) {
        if (config == null) {
            failure.onFailed(new AuthError(ERROR_NOT_INITIALIZED, "not initialized"));
            return;
        }
        User user = users.get(platform);
        boolean newUser = user == null;
        if (newUser) {
            user = new User();
            user.platforms.add(platform);
            users.put(platform, user);
        }
        newToken(user);
        current = user;
        event("auth_login", platform, user);
        success.onSuccess(new LoginResult(user.id, platform.getName(), user.token, newUser));
    }

    public static void linkAccount(AuthPlatform platform, Activity activity, ProfileCallback success,
                                   FailureCallback failure, int requestCode) {
        if (!signedIn(failure)) {
            return;
        }
        User owner = users.get(platform);
        if (owner != null && owner != current) {
            failure.onFailed(new AuthError(ERROR_LINKED_TO_OTHER_USER, platform.getName() + " is linked to another user"));
            return;
        }
        current.platforms.add(platform);
        users.put(platform, current);
        event("auth_link", platform, current);
        success.onSuccess(getUserProfile());
    }

    public static void unlinkAccount(AuthPlatform platform, SuccessCallback success, FailureCallback failure) {
        if (!signedIn(failure)) {
            return;
        }
        if (!current.platforms.remove(platform)) {
            failure.onFailed(new AuthError(ERROR_NOT_LINKED, platform.getName() + " is not linked"));
            return;
        }
        users.remove(platform);
        event("auth_unlink", platform, current);
        success.onSuccess();
    }

    public static UserProfile getUserProfile() {
        if (current == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (AuthPlatform platform : current.platforms) {
            names.add(platform.getName());
        }
        return new UserProfile(current.id, names);
    }

    public static void logout(SuccessCallback success, FailureCallback failure) {
        if (!signedIn(failure)) {
            return;
        }
        event("auth_logout", null, current);
        current = null;
        success.onSuccess();
    }

    public static void deleteAccount(SuccessCallback success, FailureCallback failure) {
        if (!signedIn(failure)) {
            return;
        }
        for (AuthPlatform platform : current.platforms) {
            users.remove(platform);
        }
        event("auth_delete", null, current);
        current = null;
        success.onSuccess();
    }

    public static void refreshAccount(SuccessCallback success, FailureCallback failure) {
        if (!signedIn(failure)) {
            return;
        }
        if (SystemClock.elapsedRealtime() >= current.tokenExpiresAt) {
            AuthError error = new AuthError(ERROR_TOKEN_EXPIRED, "token expired");
            String userId = current.id;
            current = null;
            listener.userTokenExpired(userId, error);
            failure.onFailed(error);
            return;
        }
        newToken(current);
        success.onSuccess();
    }

    public static void showSuccessTip(Activity activity, AuthPlatform platform) {
        Toast.makeText(activity, "Signed in with " + platform.getName(), Toast.LENGTH_SHORT).show();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No sign-in screen is opened by this stand-in, so no result is awaited.
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + ": no sign-in pending");
    }

    private static boolean signedIn(FailureCallback failure) {
        if (current == null) {
            failure.onFailed(new AuthError(ERROR_NOT_SIGNED_IN, "not signed in"));
            return false;
        }
        return true;
    }

    private static void newToken(User user) {
        user.token = UUID.randomUUID().toString();
        user.tokenExpiresAt = SystemClock.elapsedRealtime() + TOKEN_LIFETIME_MS;
    }

    private static void event(String name, AuthPlatform platform, User user) {
        Bundle params = new Bundle();
        params.putString("user_id", user.id);
        if (platform != null) {
            params.putString("platform", platform.getName());
        }
        listener.sendEvent(name, params);
    }
}
