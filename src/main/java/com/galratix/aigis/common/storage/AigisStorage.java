package com.galratix.aigis.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The game's data folder and its named preferences.
 */
public class AigisStorage {

	private final Context context;

	private String gameDataDir;

	public AigisStorage(Context context) {
		this.context = context;
	}

	public void setGameDataDir(String gameDataDir) {
		this.gameDataDir = gameDataDir;
	}

	public String getGameDataDir() {
		return gameDataDir;
	}

	/**
	 * Deletes everything under the game data folder, which itself stays.
	 * @return true when nothing is left under it; false when no folder was set or a file stays
	 */
	public boolean deleteGameDataDir() {
		if (gameDataDir == null || gameDataDir.isEmpty()) {
			return false;
		}
		return deleteChildren(new File(gameDataDir));
	}

	private static boolean deleteChildren(File dir) {
		File[] children = dir.listFiles();
		boolean deleted = true;
		if (children != null) {
			for (File child : children) {
				deleted &= deleteChildren(child) & child.delete();
			}
		}
		return deleted;
	}

	private SharedPreferences preferences(String spName) {
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	public boolean saveStringPreference(String spName, String key, String value) {
		return preferences(spName).edit().putString(key, value).commit();
	}

	public String readStringPreferenceOrDefault(String spName, String key, String defValue) {
		return preferences(spName).getString(key, defValue);
	}

	public boolean removePreference(String spName, String key) {
		return preferences(spName).edit().remove(key).commit();
	}
}
