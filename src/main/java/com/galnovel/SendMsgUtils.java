/*
 * Sends messages to the Unity GameObject named Controller through UnitySendMessage, logging each
 * call at verbose level. The overloads differ only in the argument: none is sent as an empty
 * string, an int as decimal text, and a null string is replaced by an empty one.
 */
package com.galnovel;

import com.unity3d.player.UnityPlayer;

public class SendMsgUtils {
    public static final String UNITY_BRIDGE_CLASS_NAME = "Controller";
    public static void seed(String method) {
        LogUtils.v(UNITY_BRIDGE_CLASS_NAME + "   " + method);
        UnityPlayer.UnitySendMessage(UNITY_BRIDGE_CLASS_NAME, method, "");
    }

    public static void seed(String method, int param) {
        LogUtils.v(UNITY_BRIDGE_CLASS_NAME + "   " + method + "   " + param);
        UnityPlayer.UnitySendMessage(UNITY_BRIDGE_CLASS_NAME, method, "" + param);
    }

    public static void seed(String method, String param) {
        LogUtils.v(UNITY_BRIDGE_CLASS_NAME + "   " + method + "   " + param);
        if (param != null) {
            UnityPlayer.UnitySendMessage(UNITY_BRIDGE_CLASS_NAME, method, param);
        } else {
            UnityPlayer.UnitySendMessage(UNITY_BRIDGE_CLASS_NAME, method, "");
        }
    }
}
