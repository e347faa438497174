/*
 * Stand-in for the sign-in service's listener: analytics events and an expired user token.
 */
package authconfig;

import android.os.Bundle;

import com.drarania.auth.result.AuthError;

public interface AuthEventListener {
    void sendEvent(String eventName, Bundle params);

    void userTokenExpired(String userId, AuthError authError);
}
