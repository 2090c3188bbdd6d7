/*
 * Keeps the first-launch flag in a preferences file of its own, apart from game data; every call
 * looks that file up again through Gdx.app.
 */
package uk.co.almevel.core.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * App settings kept in their own preferences file.
 */
public class SettingsManager {

	private final static String PREFS_FILE_NAME = "moveboxes.settings";

	private static Preferences getPrefs() {
		return Gdx.app.getPreferences(PREFS_FILE_NAME);
	}

	public static boolean isFirstLaunch() {
		return !getPrefs().getBoolean("firstLaunchDone", false);
	}

	public static void setFirstLaunchDone(boolean done) {
		getPrefs().putBoolean("firstLaunchDone", done);
		// Writes the flag to storage; without the flush, a restart could read the default of false
		// again.
		getPrefs().flush();
	}
}
