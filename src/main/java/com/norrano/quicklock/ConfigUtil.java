/*
 * Keeps two settings, the status-bar option and the text color index, in static fields and copies
 * them to and from a private SharedPreferences store named by PREF_STORE_NAME; initial must be
 * called before either method.
 */
package com.norrano.quicklock;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * SharedPreferences Common Util
 */
public class ConfigUtil {
	private static Context context;
	public static String PREF_STORE_NAME = "QuickLock";

	public static String KEY_showInStatusBar = "showInStatusBar";
	public static boolean showInStatusBar = false;

	public static String KEY_textColor = "textColor";
	public static int textColor = 0;

	public static void initial(Context context) {
		ConfigUtil.context = context;
	}

	public static void writePrefs() {
		Log.d(P.TAG, "Writing preference..." + PREF_STORE_NAME);
		SharedPreferences settings = context.getSharedPreferences(PREF_STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(KEY_showInStatusBar, showInStatusBar);
		editor.putInt(KEY_textColor, textColor);

		editor.commit();
	}

	public static void restorePrefs() {
		Log.d(P.TAG, "ConfigUtil restorePrefs:" + PREF_STORE_NAME);
		SharedPreferences settings = context.getSharedPreferences(PREF_STORE_NAME, Context.MODE_PRIVATE);

		// Missing keys fall back to false and 0, the same values the fields start with.
		showInStatusBar = settings.getBoolean(KEY_showInStatusBar, false);
		textColor = settings.getInt(KEY_textColor, 0);
	}
}
