// Stand-in for the Unity engine's UnityPlayer (the real engine is not available here): messages
// meant for the game's C# side are only logged, with tag "UnityPlayer".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	/**
	 * Logs "gameObject.method: message" with tag "UnityPlayer" instead of calling into the game.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
	}
}
