package net.lannetec.common.util;

import android.util.Log;

/**
 * Debug messages of the app, written to Android's log.
 */
public class DebugLog {

	public static void log(String message) {
		// Tests find these lines by the tag DebugLog.
		Log.d("DebugLog", message);
	}
}
