// Stand-in for the Unity engine's message bridge into the game: it logs the object, the method and
// the argument under the tag "Unity" instead of delivering them to a running game.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("Unity", gameObject + "." + method + "(" + arg + ")");
    }
}
