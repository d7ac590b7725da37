/*
 * Stand-in for the game plugin SDK's entry point (outside code, not to be had here): it logs the
 * call and does nothing else.
 */
package com.game.plugin;

import android.app.Activity;
import android.util.Log;

public class protocol {
	public static void r(Activity activity) {
		Log.i("protocol", "r " + activity.getClass().getName());
	}
}
