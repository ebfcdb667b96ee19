package com.norbetia.webdrive.wdinet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * App-wide settings and folders. The settings live in the app's default SharedPreferences; the
 * folders (import, cache, site profiles, logs) live under the app's files dir.
 *
 * GetSystemParams(Context) must run once (WebDriveApplication and SplashActivity do it) before
 * GetSystemParams() is used. The static getters return their defaults while no context is set.
 */
public class WDSystemParams {

	private static WDSystemParams glb_systemParams = null;

	private static final String PREF_LAST_CACHE_CLEAR = "lastcacheclear";
	private static final String PREF_CONVERSION_REPORTED = "conversionreported";
	private static final String PREF_SHOW_TWITTER_FEED = "showtwitterfeed";
	private static final String PREF_LOGGING_ENABLED = "loggingenabled";
	private static final String PREF_LOGGING_LEVEL = "logginglevel";
	private static final String PREF_INSTALL_GUID = "installguid";

	public Context context;

	private WDSystemParams(Context ctx) {
		Context app = ctx.getApplicationContext();
		context = (app != null) ? app : ctx;
	}

	public static synchronized WDSystemParams GetSystemParams(Context ctx) {
		// A new application context (one per process on a device) replaces the one held.
		if (ctx != null && (glb_systemParams == null
				|| glb_systemParams.context != ctx.getApplicationContext())) {
			glb_systemParams = new WDSystemParams(ctx);
		}
		return glb_systemParams;
	}

	public static WDSystemParams GetSystemParams() {
		return glb_systemParams;
	}

	public SharedPreferences GetSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static SharedPreferences prefs() {
		WDSystemParams sp = glb_systemParams;
		return (sp == null) ? null : sp.GetSharedPreferences();
	}

	// Folders

	private File appFolder(String name) {
		File f = new File(context.getFilesDir(), name);
		f.mkdirs();
		return f;
	}

	public File GetUserImportPath() {
		return appFolder("import");
	}

	public File GetUserCachePath() {
		return appFolder("cache");
	}

	public File GetUserSiteProfilesPath() {
		return appFolder("profiles");
	}

	public File GetLogsFolder() {
		return appFolder("logs");
	}

	// Settings

	public static long GetLastCacheClear() {
		SharedPreferences p = prefs();
		return (p == null) ? 0 : p.getLong(PREF_LAST_CACHE_CLEAR, 0);
	}

	public static void SetLastCacheClear(long when) {
		SharedPreferences p = prefs();
		if (p != null) p.edit().putLong(PREF_LAST_CACHE_CLEAR, when).commit();
	}

	public static boolean GetConversionReported() {
		SharedPreferences p = prefs();
		return (p == null) ? false : p.getBoolean(PREF_CONVERSION_REPORTED, false);
	}

	public static void SetConversionReported(boolean reported) {
		SharedPreferences p = prefs();
		if (p != null) p.edit().putBoolean(PREF_CONVERSION_REPORTED, reported).commit();
	}

	public static boolean GetShowTwitterFeed() {
		SharedPreferences p = prefs();
		return (p == null) ? true : p.getBoolean(PREF_SHOW_TWITTER_FEED, true);
	}

	public static void SetShowTwitterFeed(boolean show) {
		SharedPreferences p = prefs();
		if (p != null) p.edit().putBoolean(PREF_SHOW_TWITTER_FEED, show).commit();
	}

	public static boolean GetLoggingEnabled() {
		SharedPreferences p = prefs();
		return (p == null) ? false : p.getBoolean(PREF_LOGGING_ENABLED, false);
	}

	public static void SetLoggingEnabled(boolean enabled) {
		SharedPreferences p = prefs();
		if (p != null) p.edit().putBoolean(PREF_LOGGING_ENABLED, enabled).commit();
	}

	/**
	 * 0 standard, 1 verbose, 2 debug.
	 */
	public static int GetLoggingLevel() {
		SharedPreferences p = prefs();
		return (p == null) ? 0 : p.getInt(PREF_LOGGING_LEVEL, 0);
	}

	public static void SetLoggingLevel(int level) {
		SharedPreferences p = prefs();
		if (p != null) p.edit().putInt(PREF_LOGGING_LEVEL, level).commit();
	}

	/**
	 * A random id made on first use and kept for the life of the install. It salts the keys that
	 * protect stored site passwords.
	 */
	public synchronized String GetInstallGUID() {
		SharedPreferences p = GetSharedPreferences();
		String guid = p.getString(PREF_INSTALL_GUID, null);
		if (guid == null || guid.length() == 0) {
			guid = UUID.randomUUID().toString();
			p.edit().putString(PREF_INSTALL_GUID, guid).commit();
		}
		return guid;
	}

	// Product and device

	public static String GetCompanyNameShort() {
		return "Norbetia";
	}

	/**
	 * Names the log file ("WebDriveLog.txt"), the user agent and message titles.
	 */
	public static String GetProductNameShort() {
		return "WebDrive";
	}

	private int versionPart(int index) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String[] parts = pi.versionName.split("\\.");
			if (index < parts.length) {
				return Integer.parseInt(parts[index].replaceAll("[^0-9].*$", ""));
			}
		} catch (Exception e) {
			// no package info or no number: report 0
		}
		return 0;
	}

	public int GetProductVersionMajor() {
		return versionPart(0);
	}

	public int GetProductVersionMinor() {
		return versionPart(1);
	}

	public static String GetDeviceInfo() {
		return String.format("%s %s, Android %s (API %d)", Build.MANUFACTURER, Build.MODEL,
				Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
	}

	public String GetDeviceLocale() {
		Locale l = context.getResources().getConfiguration().locale;
		return (l != null ? l : Locale.getDefault()).toString();
	}
}
