/*
 * Stand-in for Unity's UnityPlayer: the Unity engine is not rebuilt here. UnitySendMessage logs,
 * under TAG, the one line that names what Unity would receive: game object, method and message.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + " " + method + " " + message);
    }
}
