/*
 * Reads and writes the SDK's string settings in a private SharedPreferences file named PREF plus
 * the package name. It also reads manifest meta-data and the package version. Failures are
 * swallowed: reads fall back to the given default, and writes are dropped.
 */
package net.dranoto.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class PrefsStore {
	private final static String PREF = "OCTOBA_AD_SDK_PREFS_";

	static String getLocale(Context context) {
		return Locale.getDefault().toString();
	}

	/**
	 * Returns "" when unset. AdIdManager treats "1" as granted and any other non-empty value as
	 * not granted.
	 */
	static String getPermission(Context context) {
		return PrefsStore.getPref(context, "permission", "");
	}

	static void setPermissionGranted(Context context) {
		PrefsStore.putPref(context, "permission", "1");
		PrefsStore.putPref(context, "permission_updatetime", BackgroundThread.formatTimestamp());
	}

	@SuppressLint("SimpleDateFormat")
	static void setPermissionDenied(Context context) {
		PrefsStore.putPref(context, "permission", "0");
		// Denied timestamps lack the milliseconds that granted ones (from
		// BackgroundThread.formatTimestamp) carry; both use device local time.
		PrefsStore.putPref(context, "permission_updatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	static boolean hasPermission(Context context) {
		String permission = PrefsStore.getPermission(context);
		return !TextUtils.isEmpty(permission) && permission.equals("1");
	}

	/**
	 * Unlike the other getters, this defaults to null. Callers can then tell a never-set oid
	 * (null) from one reset to "" after a failed fetch.
	 */
	static String getOid(Context context) {
		return PrefsStore.getPref(context, "oid", null);
	}

	/**
	 * Storing null makes SharedPreferences remove the key, so getOid returns null afterwards.
	 */
	static void setOid(Context context, String oid) {
		PrefsStore.putPref(context, "oid", oid);
	}

	static String getAppVersion(Context context) {
		return PrefsStore.getPref(context, "app_version", "");
	}

	static void setAppVersion(Context context, String appVersion) {
		PrefsStore.putPref(context, "app_version", appVersion);
	}

	static void clearOid(Context context) {
		PrefsStore.putPref(context, "oid", null);
	}

	static String getAccountId(Context context) {
		return PrefsStore.getPref(context, "account_id", "");
	}

	static void setAccountId(Context context, String accountId) {
		PrefsStore.putPref(context, "account_id", accountId);
	}

	static String getMediaId(Context context) {
		return PrefsStore.getPref(context, "media_id", "");
	}

	static void setMediaId(Context context, String mediaId) {
		PrefsStore.putPref(context, "media_id", mediaId);
	}

	static String getMediaAppsId(Context context) {
		return PrefsStore.getPref(context, "media_apps_id", "");
	}

	static void setMediaAppsId(Context context, String mediaAppsId) {
		PrefsStore.putPref(context, "media_apps_id", mediaAppsId);
	}

	static String getUserId(Context context) {
		return PrefsStore.getPref(context, "user_id", "");
	}

	static void setUserId(Context context, String userId) {
		PrefsStore.putPref(context, "user_id", userId);
	}

	static void setCutinType(Context context, String type) {
		PrefsStore.putPref(context, "cutin_type", type);
	}

	/**
	 * Returns "" when the package info cannot be found.
	 */
	static String getVersionName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	/**
	 * Returns 0 when the package info cannot be found.
	 */
	static int getVersionCode(Context context) {
		int verCode = 0;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	static String getMediaKey(Context context) {
		// Read from the manifest meta-data. An empty value is logged as an error but still
		// returned.
		String mediaKey = PrefsStore.getMetaData(context, "octoba_media_key", "");
		if (TextUtils.isEmpty(mediaKey)) {
			Log.e("adsdk", "mediaKey empty!");
		}
		return mediaKey;
	}

	/**
	 * Any exception, such as a null metaData bundle, yields defaultVal. A value that is not a
	 * String also reads as the default, because Bundle.getString returns null for it.
	 */
	static String getMetaData(Context context, String key, String defaultVal) {
		String result = null;
		try {
			result = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (Exception e) {
		}
		if (result == null) {
			result = defaultVal;
		}
		return result;
	}

	/**
	 * Reads with a null default, so the caller's default applies both when the key is unset and
	 * when the read throws.
	 */
	private static String getPref(Context context, String key, String defaultVal) {
		String result = null;
		try {
			result = context.getSharedPreferences(PREF + context.getPackageName(), Context.MODE_PRIVATE).getString(key, null);
		} catch (Exception e) {
		}
		if (result == null) {
			result = defaultVal;
		}
		return result;
	}

	/**
	 * Synchronized on the class so writers run one at a time. commit blocks until the value is
	 * written.
	 */
	private static synchronized void putPref(Context context, String key, String value) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(PREF + context.getPackageName(), Context.MODE_PRIVATE).edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {
		}
	}
}
