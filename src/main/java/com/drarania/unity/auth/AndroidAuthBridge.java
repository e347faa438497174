/*
 * Connects Unity to the AuthClient SDK through static methods: init configures the SDK from a JSON
 * settings string, and the login, link, unlink, logout, delete and refresh calls start SDK
 * operations. Most calls are posted to the UI thread of the current Unity activity, or of
 * testActivity when isTestMode is set. Results return asynchronously through
 * UnityMsgSender.sendMsg under fixed event names, with payloads serialized by one shared Gson.
 * Issuer strings are matched against the names of three AuthPlatform constants, and an issuer with
 * no match is dropped with no reply to Unity.
 */
package com.drarania.unity.auth;

import authsdk.AuthClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarania.auth.result.AuthError;
import com.drarania.auth.result.LoginResult;
import com.drarania.auth.result.UserProfile;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import analytics.AnalyticsEvent;
import authcallback.FailureCallback;
import authcallback.ProfileCallback;
import authcallback.SuccessCallback;
import authconfig.AuthConfig;
import authconfig.AuthEventListener;
import authtype.AuthPlatform;

public class AndroidAuthBridge {
    /**
     * A single Gson instance parses the settings and serializes every result and error; getGson
     * exposes it.
     */
    private static final Gson gson = new Gson();

    /**
     * The TypeToken captures the AuthSetting type that init hands to fromJson.
     */
    private static final Type settingType = new TypeToken<AuthSetting>() {
    }.getType();

    /**
     * Stands in for UnityPlayer.currentActivity whenever isTestMode is true, so it has to be set
     * through setTestActivity before any call in test mode.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity testActivity;

    /**
     * When true, every activity and context lookup in this class uses testActivity instead of the
     * Unity activity.
     */
    public static boolean isTestMode = false;

    public static void setTestActivity(Activity activity) {
        testActivity = activity;
    }

    /**
     * Picks the activity the same way as the rest of the class; Activity.runOnUiThread runs r at
     * once if already on the UI thread and queues it otherwise.
     */
    private static void runOnUiThread(Runnable r) {
        Activity activity = isTestMode ? testActivity : UnityPlayer.currentActivity;
        activity.runOnUiThread(r);
    }

    public static Gson getGson() {
        return gson;
    }

    public static void init(String json) {
        runOnUiThread(() -> {
            LogUtil.e("init: " + json);
            // Outside test mode, configuration is skipped when there is no Unity activity to
            // supply an application context.
            if (!isTestMode && UnityPlayer.currentActivity == null) {
                LogUtil.e("Activity is null.");
                return;
            }
            AuthSetting setting;
            // Malformed JSON is logged and replaced by default settings, so init still configures
            // the SDK.
            try {
                setting = gson.fromJson(json, settingType);
            } catch (Exception e) {
                e.printStackTrace();
                setting = new AuthSetting();
            }
            // Gson's fromJson returns null for an empty string, which also falls back to defaults.
            if (setting == null) setting = new AuthSetting();

            // A missing or empty permissions array is passed as null, not as an empty list;
            // ["email"] becomes a one-element list.
            List<String> permissions = setting.getFacebookPermissions() == null ||
                    setting.getFacebookPermissions().length == 0 ? null : Arrays.asList(setting.getFacebookPermissions());

            // The application context is taken from whichever activity is selected and is used in
            // place of the activity itself.
            AuthConfig config = new AuthConfig.Builder()
                    .setContext(isTestMode ? testActivity.getApplicationContext() : UnityPlayer.currentActivity.getApplicationContext())
                    .setCustomLoginUrl(setting.getCustomLoginURL())
                    .setCustomLogoutUrl(setting.getCustomLogoutURL())
                    .setFacebookPermissions(permissions)
                    .setLogEnabled(setting.getLogEnabled())
                    .build();


            // Local logging follows the same flag that enables SDK logging.
            LogUtil.setShowLog(setting.getLogEnabled());

            // The listener forwards SDK analytics events and reports token expiry to Unity as
            // OnLoginExpired.
            AuthClient.init(config, new AuthEventListener() {
                @Override
                public void sendEvent(String eventName, Bundle params) {
                    // Analytics failures are caught and only logged, so they do not propagate out
                    // of sendEvent.
                    try {
                        new AnalyticsEvent.AnalyticsEventBuilder(eventName).setParams(params).build().send();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void userTokenExpired(String userId, AuthError authError) {
                    AuthExpiredInfo info = new AuthExpiredInfo(userId, authError);
                    UnityMsgSender.sendMsg("OnLoginExpired", info.toJson());
                }
            });
        });
    }

    /**
     * Success and failure both arrive as OnUnlinkAccount; success is encoded as an AuthError with
     * code 0 and an empty message, so Unity has to tell the outcomes apart by code.
     */
    public static void unlinkAccount(String issuer) {
        runOnUiThread(() -> {
            AuthPlatform platform;
            if (AuthPlatform.PRIMARY.getName().equals(issuer)) {
                platform = AuthPlatform.PRIMARY;
            } else if (AuthPlatform.SECONDARY.getName().equals(issuer)) {
                platform = AuthPlatform.SECONDARY;
            } else if (AuthPlatform.TERTIARY.getName().equals(issuer)) {
                platform = AuthPlatform.TERTIARY;
            } else {
                // An unknown or null issuer ends the call here with no message to Unity.
                return;
            }
            AuthClient.unlinkAccount(platform, new SuccessCallback() {
                @Override
                public void onSuccess() {
                    UnityMsgSender.sendMsg("OnUnlinkAccount", errorToJson(new AuthError(0, "")));
                }
            }, new FailureCallback() {
                @Override
                public void onFailed(AuthError authError) {
                    UnityMsgSender.sendMsg("OnUnlinkAccount", errorToJson(authError));
                }
            });
        });
    }

    /**
     * Runs on the caller's thread with no UI-thread hop, returning an empty string when no profile
     * exists and the profile's JSON otherwise.
     */
    public static String getAccount() {
        UserProfile profile = AuthClient.getUserProfile();
        if (profile == null) {
            return "";
        }
        return profile.toJson();
    }

    /**
     * Uses the same code-0 success convention as unlinkAccount, under the event OnLogout.
     */
    public static void logout() {

        runOnUiThread(() -> {
            LogUtil.d("logout ");
            AuthClient.logout(new SuccessCallback() {
                @Override
                public void onSuccess() {
                    UnityMsgSender.sendMsg("OnLogout", errorToJson(new AuthError(0, "")));
                }
            }, new FailureCallback() {
                @Override
                public void onFailed(AuthError authError) {
                    UnityMsgSender.sendMsg("OnLogout", errorToJson(authError));
                }
            });


        });
    }

    /**
     * Uses the same code-0 success convention, under the event OnDeleteAccount.
     */
    public static void deleteAccount() {
        runOnUiThread(() -> {
            LogUtil.d("delete ");
            AuthClient.deleteAccount(new SuccessCallback() {
                @Override
                public void onSuccess() {
                    UnityMsgSender.sendMsg("OnDeleteAccount", errorToJson(new AuthError(0, "")));

                }
            }, new FailureCallback() {
                @Override
                public void onFailed(AuthError authError) {
                    UnityMsgSender.sendMsg("OnDeleteAccount", errorToJson(authError));
                }
            });
        });

    }

    /**
     * Uses a request code of 0 when the caller gives none.
     */
    public static void login(String issuer) {
        login(issuer, 0);
    }

    /**
     * A success sends the LoginResult as JSON on OnLoginSuccess, and a failure sends the error on
     * OnLoginFail; requestCode goes to the SDK together with the selected activity.
     */
    public static void login(String issuer, int requestCode) {
        runOnUiThread(() -> {
            LogUtil.d("login " + issuer);
            AuthPlatform platform;
            if (AuthPlatform.PRIMARY.getName().equals(issuer)) {
                platform = AuthPlatform.PRIMARY;
            } else if (AuthPlatform.SECONDARY.getName().equals(issuer)) {
                platform = AuthPlatform.SECONDARY;
            } else if (AuthPlatform.TERTIARY.getName().equals(issuer)) {
                platform = AuthPlatform.TERTIARY;
            } else {
                return;
            }
            AuthClient.login(platform,
                    isTestMode ? testActivity : UnityPlayer.currentActivity,
                    loginResult -> UnityMsgSender.sendMsg("OnLoginSuccess", loginResultToJson(loginResult)),
                    e -> UnityMsgSender.sendMsg("OnLoginFail", errorToJson(e)), requestCode);
        });
    }

    /**
     * A serialization failure is logged and yields an empty string instead of throwing inside the
     * SDK callback.
     */
    private static String loginResultToJson(LoginResult loginResult) {
        try {
            return getGson().toJson(loginResult);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Package-private, so other classes in this package can format errors the same way; a failure
     * yields an empty string.
     */
    static String errorToJson(AuthError error) {
        try {
            return getGson().toJson(error);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void linkAccount(String issuer) {
        linkAccount(issuer, 0);
    }

    /**
     * A success sends the linked UserProfile's own JSON on OnLinkAccountSuccess, and a failure
     * sends the error on OnLinkAccountFail.
     */
    public static void linkAccount(String issuer, int requestCode) {
        runOnUiThread(() -> {
            LogUtil.d("linkAccount " + issuer);
            AuthPlatform platform;
            if (AuthPlatform.PRIMARY.getName().equals(issuer)) {
                platform = AuthPlatform.PRIMARY;
            } else if (AuthPlatform.SECONDARY.getName().equals(issuer)) {
                platform = AuthPlatform.SECONDARY;
            } else if (AuthPlatform.TERTIARY.getName().equals(issuer)) {
                platform = AuthPlatform.TERTIARY;
            } else {
                return;
            }
            AuthClient.linkAccount(platform,
                    isTestMode ? testActivity : UnityPlayer.currentActivity,
                    new ProfileCallback() {
                        @Override
                        public void onSuccess(UserProfile userProfile) {
                            UnityMsgSender.sendMsg("OnLinkAccountSuccess", userProfile.toJson());
                        }
                    }, new FailureCallback() {
                        @Override
                        public void onFailed(AuthError authError) {
                            UnityMsgSender.sendMsg("OnLinkAccountFail", errorToJson(authError));
                        }
                    }, requestCode);

        });
    }

    /**
     * On success the profile is read again through getAccount, so Unity receives the refreshed
     * profile JSON, or an empty string if none exists.
     */
    public static void refreshAccount() {
        runOnUiThread(() -> {
            LogUtil.d("refreshAccount");
            AuthClient.refreshAccount(new SuccessCallback() {
                @Override
                public void onSuccess() {
                    UnityMsgSender.sendMsg("OnRefreshAccountSuccess", getAccount());
                }
            }, new FailureCallback() {
                @Override
                public void onFailed(AuthError authError) {
                    UnityMsgSender.sendMsg("OnRefreshAccountFail", errorToJson(authError));
                }
            });
        });
    }

    /**
     * Sends nothing back to Unity; an unknown issuer shows no tip.
     */
    public static void showSuccessTip(String issuer) {
        runOnUiThread(() -> {
            LogUtil.d("showSuccessTip");
            Activity activity = isTestMode ? testActivity : UnityPlayer.currentActivity;
            AuthPlatform platform;
            if (AuthPlatform.PRIMARY.getName().equals(issuer)) {
                platform = AuthPlatform.PRIMARY;
            } else if (AuthPlatform.SECONDARY.getName().equals(issuer)) {
                platform = AuthPlatform.SECONDARY;
            } else if (AuthPlatform.TERTIARY.getName().equals(issuer)) {
                platform = AuthPlatform.TERTIARY;
            } else {
                return;
            }
            AuthClient.showSuccessTip(activity, platform);
        });
    }


    /**
     * Passes activity results straight to AuthClient on the caller's thread, without the UI-thread
     * hop used by the other calls.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthClient.onActivityResult(requestCode, resultCode, data);
    }
}
