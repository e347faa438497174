/*
 * Stand-in for the sign-in service's callback of an action without a result.
 */
package authcallback;

public interface SuccessCallback {
    void onSuccess();
}
