/*
 * Checks AndroidAuthBridge, whose static calls for sign-in, linking, refresh, logout and account
 * deletion send their results as UnityPlayer messages. Here those messages are read back from
 * ShadowLog under UnityPlayer.TAG in the form GameObject.Method(payload); sent collects them and
 * payload splits one apart. setUp gives UnityPlayer a fresh activity, initialises with logging on,
 * logs out and clears the log, so each test starts signed out with no messages. Successful results
 * carry code 0, failures carry the error's code and message, and an expired token is reported on
 * refresh.
 */
package com.drarania.unity.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import authsdk.AuthClient;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidAuthBridgeTest {

    /**
     * The payload that each failing call sends while no user is signed in.
     */
    private static final String SIGNED_OUT = "{\"code\":2,\"message\":\"not signed in\"}";
    private static final String OK = "{\"code\":0,\"message\":\"\"}";

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidAuthBridge.init("{\"logEnabled\":true}");
        // Logging out while signed out also sends a message; clearing the log afterwards drops it,
        // so message counts start at zero.
        AndroidAuthBridge.logout();
        ShadowLog.clear();
    }

    /** The messages Unity received, as "GameObject.Method(payload)". */
    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String payload(String message, String method) {
        String prefix = "AndroidAuthBridge." + method + "(";
        assertTrue(message, message.startsWith(prefix));
        // Removes the prefix and the closing parenthesis to leave the raw payload. A wrong method
        // fails with the whole message shown.
        return message.substring(prefix.length(), message.length() - 1);
    }

    @Test
    public void malformedOrEmptyInitJsonStillInitsWithDefaults() {
        // Empty JSON parses to null without an exception; it takes the same defaults.
        for (String json : new String[] {"{facebookPermissions: [", ""}) {
            // Initialising with logging on first shows that the bad input really sets the logging
            // back to its default.
            AndroidAuthBridge.init("{\"logEnabled\":true}");
            ShadowLog.clear();
            AndroidAuthBridge.init(json);
            AndroidAuthBridge.login("primary");

            assertEquals(1, sent().size());
            payload(sent().get(0), "OnLoginSuccess");
            // The default setting switches the bridge's debug log off.
            assertTrue(ShadowLog.getLogsForTag("AndroidAuthBridge").stream().noneMatch(i -> i.msg.startsWith("login")));
            AndroidAuthBridge.logout();
        }
    }

    @Test
    public void loginKnownIssuerSendsLoginJsonAndUnknownSendsNothing() throws Exception {
        AndroidAuthBridge.login("secondary");
        // An unknown issuer sends no message, so only the secondary login is counted.
        AndroidAuthBridge.login("nobody");

        assertEquals(1, sent().size());
        JSONObject login = new JSONObject(payload(sent().get(0), "OnLoginSuccess"));
        assertEquals("secondary", login.getString("platform"));
        assertTrue(AndroidAuthBridge.getAccount().contains(login.getString("userId")));
        // The sign-in service's event goes through AnalyticsEvent into the analytics sink.
        assertTrue(ShadowLog.getLogsForTag("AbCenterAnalyze").get(0).msg.startsWith("auth_login platform=secondary"));
    }

    @Test
    public void unlinkLogoutDeleteSendCodeZeroOnSuccess() {
        AndroidAuthBridge.login("primary");
        AndroidAuthBridge.linkAccount("tertiary");
        AndroidAuthBridge.unlinkAccount("tertiary");
        AndroidAuthBridge.logout();
        AndroidAuthBridge.login("primary");
        AndroidAuthBridge.deleteAccount();

        List<String> sent = sent();
        // The six messages are login, link, unlink, logout, a second login and delete. The second
        // login, at index 4, is not checked.
        assertEquals(6, sent.size());
        payload(sent.get(1), "OnLinkAccountSuccess");
        assertEquals(OK, payload(sent.get(2), "OnUnlinkAccount"));
        assertEquals(OK, payload(sent.get(3), "OnLogout"));
        assertEquals(OK, payload(sent.get(5), "OnDeleteAccount"));
        assertEquals("", AndroidAuthBridge.getAccount());
    }

    @Test
    public void unlinkLogoutDeleteSendTheErrorOnFailure() {
        AndroidAuthBridge.unlinkAccount("primary");
        AndroidAuthBridge.logout();
        AndroidAuthBridge.deleteAccount();
        AndroidAuthBridge.login("primary");
        // Unlinking an issuer that was never linked fails with code 4 even while signed in. Index
        // 3 holds that login's success.
        AndroidAuthBridge.unlinkAccount("secondary");

        List<String> sent = sent();
        assertEquals(SIGNED_OUT, payload(sent.get(0), "OnUnlinkAccount"));
        assertEquals(SIGNED_OUT, payload(sent.get(1), "OnLogout"));
        assertEquals(SIGNED_OUT, payload(sent.get(2), "OnDeleteAccount"));
        assertEquals("{\"code\":4,\"message\":\"secondary is not linked\"}", payload(sent.get(4), "OnUnlinkAccount"));
    }

    @Test
    public void refreshSendsAccountJsonAndExpiredTokenSendsLoginExpired() throws Exception {
        assertEquals("", AndroidAuthBridge.getAccount());
        AndroidAuthBridge.login("primary");
        String account = AndroidAuthBridge.getAccount();
        AndroidAuthBridge.refreshAccount();
        assertEquals(account, payload(sent().get(1), "OnRefreshAccountSuccess"));

        // Moving the shadow clock on two hours makes the token issued at login expire.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        AndroidAuthBridge.refreshAccount();

        // Expiry sends OnLoginExpired with the user id and the error, then OnRefreshAccountFail,
        // and clears the account.
        JSONObject expired = new JSONObject(payload(sent().get(2), "OnLoginExpired"));
        assertTrue(account.contains(expired.getString("userId")));
        assertEquals(AuthClient.ERROR_TOKEN_EXPIRED, expired.getJSONObject("error").getInt("code"));
        payload(sent().get(3), "OnRefreshAccountFail");
        assertEquals("", AndroidAuthBridge.getAccount());
    }
}
