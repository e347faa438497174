package com.drarania.unity.auth;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the sign-in bridge's messages to its Unity game object; the message name is the method
 * Unity calls.
 */
public class UnityMsgSender {

    private static final String GAME_OBJECT = "AndroidAuthBridge";

    public static void sendMsg(String method, String msg) {
        LogUtil.d("sendMsg " + method + ": " + msg);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, msg);
    }
}
