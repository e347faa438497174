/*
 * Stand-in for the sign-in service's failure callback.
 */
package authcallback;

import com.drarania.auth.result.AuthError;

public interface FailureCallback {
    void onFailed(AuthError authError);
}
