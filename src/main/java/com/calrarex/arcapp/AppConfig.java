package com.calrarex.arcapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The ROM list's settings: the folder last shown, the favourites, and the category that decides
 * which ROM files the list admits.
 */
public class AppConfig {
	private static final String TAG = "arcapp";
	private static final String PREFS = "arcapp";
	private static final String LAST_DIR = "lastDir";
	private static final String FAVORITES = "favorites";
	/** In the order of the board and game type dialogs, so an index is curBoardType or curGameType. */
	private static final List<String> BOARDS = Arrays.asList("CPS1", "CPS2", "CPS3", "NEOGEO", "PGM", "Others");
	private static final List<String> TYPES = Arrays.asList("Fight", "Action", "Shoot", "Sports", "Casual", "Others");

	/** Folder of listcn.txt and icon/NAME.ico, ending in "/". */
	public static String INFO_PATH;
	/** 0 all ROMs, 1 supported ROMs, 2 favourites, 3 one board, 4 one game type. */
	public static int curListMode = 0;
	public static int curBoardType = 0;
	public static int curGameType = 0;

	/** ROM name to {board, game type}, read from the asset romtable.txt. */
	private static final HashMap<String, int[]> romTable = new HashMap<String, int[]>();
	private static final Set<String> favorites = new HashSet<String>();

	public static void initialise(Context context) {
		INFO_PATH = Environment.getExternalStorageDirectory() + "/hotftg/info/";
		favorites.clear();
		favorites.addAll(prefs(context).getStringSet(FAVORITES, Collections.<String>emptySet()));
		romTable.clear();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getAssets().open("romtable.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] cols = line.split(",");
				if (!line.startsWith("#") && cols.length == 3) {
					romTable.put(cols[0].trim().toLowerCase(), new int[] {
							BOARDS.indexOf(cols[1].trim()), TYPES.indexOf(cols[2].trim()) });
				}
			}
		} catch (IOException e) {
			logD("ROM table not read: " + e);
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The folder last shown, or the external storage root when none was saved. */
	public static String getLastDir(Context context) {
		return prefs(context).getString(LAST_DIR, Environment.getExternalStorageDirectory().getPath());
	}

	public static void saveLastDir(Context context, String dir) {
		prefs(context).edit().putString(LAST_DIR, dir).apply();
	}

	public static void addFavorite(Context context, String path) {
		favorites.add(path);
		saveFavorites(context);
	}

	public static void removeFavorite(Context context, String path) {
		favorites.remove(path);
		saveFavorites(context);
	}

	private static void saveFavorites(Context context) {
		prefs(context).edit().putStringSet(FAVORITES, new HashSet<String>(favorites)).apply();
	}

	/** A ROM file (.zip or .fba) that the current category admits. */
	public static boolean isGameFile(String path) {
		String lower = path.toLowerCase();
		if (!lower.endsWith(".zip") && !lower.endsWith(".fba")) {
			return false;
		}
		int[] rom = romTable.get(getNameNoExt(path).toLowerCase());
		switch (curListMode) {
		case 1:
			return rom != null;
		case 2:
			return favorites.contains(path);
		case 3:
			return rom != null && rom[0] == curBoardType;
		case 4:
			return rom != null && rom[1] == curGameType;
		default:
			return true;
		}
	}

	/** /a/b/game.zip gives game.zip. */
	public static String getNameWithExt(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** /a/b/game.zip gives game. */
	public static String getNameNoExt(String path) {
		String name = getNameWithExt(path);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static void logD(String msg) {
		Log.d(TAG, msg);
	}
}
