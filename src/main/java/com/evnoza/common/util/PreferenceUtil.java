/*
 * Reads and writes app settings and cached data in the default SharedPreferences, each under its
 * own fixed key. The user and the category catalog are stored as Gson JSON strings and decoded on
 * read; flags, counters and connection settings are stored as primitives or plain strings. Setters
 * write with commit(), which writes to disk synchronously, so a caller blocks until the write
 * finishes. Getters fall back to a fixed default for each key when it is absent.
 */
package com.evnoza.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.User;

import java.lang.reflect.Type;
import java.util.List;

public class PreferenceUtil {
	/**
	 * Returns null when the key is missing or blank, or when it decodes to null.
	 */
	public static User getUser(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.contains("user")) {
			String json = prefs.getString("user", null);
			if (json != null && json.trim().length() > 0) {
				Gson gson = new Gson();
				User user = gson.fromJson(json, User.class);
				if (user != null) {
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * Passing null stores the JSON text "null", which getUser reads back as null.
	 */
	public static void setUser(Context context, User user) {
		Gson gson = new Gson();
		String json = gson.toJson(user);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("user", json);
		editor.commit();
	}

	/**
	 * Defaults to false when never set.
	 */
	public static Boolean getLogin(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.contains("login")) {
			return prefs.getBoolean("login", false);
		}
		return false;
	}

	public static void setLogin(Context context, Boolean login) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean("login", login);
		editor.commit();
	}

	/**
	 * Defaults to true when never set.
	 */
	public static Boolean getLive(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.contains("live")) {
			return prefs.getBoolean("live", true);
		}
		return true;
	}

	public static void setLive(Context context, Boolean live) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean("live", live);
		editor.commit();
	}

	/**
	 * Defaults to true when never set.
	 */
	public static Boolean getSSL(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.contains("ssl")) {
			return prefs.getBoolean("ssl", true);
		}
		return true;
	}

	public static void setSSL(Context context, Boolean ssl) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean("ssl", ssl);
		editor.commit();
	}

	/**
	 * Defaults to true when never set.
	 */
	public static boolean getNotification(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification", true);
	}

	public static void setNotification(Context context, boolean notification) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notification", notification).commit();
	}

	/**
	 * Gives 0 when never set, which isValidCacheInterval treats as expired; the autoboxed result
	 * is never null.
	 */
	public static Long getCacheInterval(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("cache_interval", 0);
	}

	/**
	 * Always stores the current wall-clock time in milliseconds; callers cannot pass a time.
	 */
	public static void setCacheInterval(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putLong("cache_interval", System.currentTimeMillis());
		editor.commit();
	}

	public static List<Category> getCatalog(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.contains("catalog")) {
			String json = prefs.getString("catalog", null);
			if (json != null && json.trim().length() > 0) {
				// The TypeToken carries the generic element type, so Gson builds Category objects
				// rather than generic maps.
				Type listType = new TypeToken<List<Category>>() {
				}.getType();
				Gson gson = new Gson();
				List<Category> catalog = gson.fromJson(json, listType);
				// An empty stored list is reported as null, the same as a missing one.
				if (catalog != null && catalog.size() > 0) {
					return catalog;
				}
			}
		}
		return null;
	}

	public static void setCatalog(Context context, List<Category> catalog) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		Gson gson = new Gson();
		editor.putString("catalog", gson.toJson(catalog));
		editor.commit();
	}

	/**
	 * Returns true exactly once: the first call also flips the flag to false, so every later call
	 * returns false, even one made only to check.
	 */
	public static boolean isFirstVisit(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean firstVisit = prefs.getBoolean("first_visit", true);
		if (firstVisit) {
			Editor editor = prefs.edit();
			editor.putBoolean("first_visit", false);
			editor.commit();
		}
		return firstVisit;
	}

	public static Integer getUnreadNotifications(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("unread", 0);
	}

	/**
	 * Adds one to the stored count, starting from 0 when unset, so 3 becomes 4.
	 */
	public static void setUnreadNotifications(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Integer count = prefs.getInt("unread", 0);
		count++;
		Editor editor = prefs.edit();
		editor.putInt("unread", count);
		editor.commit();
	}

	/**
	 * Resets the unread counter read by getUnreadNotifications to 0.
	 */
	public static void setClearNotifications(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putInt("unread", 0);
		editor.commit();
	}

	/**
	 * Returns null when no pincode has been stored.
	 */
	public static String getPincode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("pincode", null);
	}

	public static void setPincode(Context context, String pincode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("pincode", pincode);
		editor.commit();
	}

	/**
	 * Returns null when no ip has been stored.
	 */
	public static String getIP(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("ip", null);
	}

	public static void setIP(Context context, String ip) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("ip", ip);
		editor.commit();
	}

	/**
	 * Returns null when no api root has been stored.
	 */
	public static String getApiRoot(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("api_root", null);
	}

	public static void setApiRoot(Context context, String api_root) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("api_root", api_root);
		editor.commit();
	}

	/**
	 * Returns null when no auth user has been stored.
	 */
	public static String getAuthUser(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("auth_user", null);
	}

	public static void setAuthUser(Context context, String authUser) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("auth_user", authUser);
		editor.commit();
	}

	/**
	 * Returns null when no auth password has been stored.
	 */
	public static String getAuthPassword(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("auth_password", null);
	}

	public static void setAuthPassword(Context context, String authPassword) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("auth_password", authPassword);
		editor.commit();
	}

}
