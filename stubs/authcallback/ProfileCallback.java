/*
 * Stand-in for the sign-in service's callback giving the signed-in user's profile.
 */
package authcallback;

import com.drarania.auth.result.UserProfile;

public interface ProfileCallback {
    void onSuccess(UserProfile userProfile);
}
