/*
 * Stand-in for the sign-in service's login success callback.
 */
package authcallback;

import com.drarania.auth.result.LoginResult;

public interface LoginCallback {
    void onSuccess(LoginResult loginResult);
}
