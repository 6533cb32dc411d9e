// Stand-in for Unity's player class: only the members this plugin uses. A game gets the real one from Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Unity calls method on the game object with the message; here one log line under the tag "Unity" tells it. */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
