package net.lannetec.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. The start hands it its context before any get.
 */
public class Settings {

	private static SharedPreferences preferences;

	public static void init(Context context) {
		// A later init replaces the preferences; a get before any init fails on null.
		preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	//The stored string, or null when the key has none
	public static String get(String key) {
		return preferences.getString(key, null);
	}
}
