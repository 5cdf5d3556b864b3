/*
 * Static helpers, most taking the calling Activity, that each wrap one Android service: view
 * intents for URLs and APK installs, a restart intent, toasts, one progress dialog, connectivity,
 * the package version, external storage, and string values in the preferences file. getUUID is
 * built on the getStringForKey and setStringForKey pair, and the two indicator methods share the
 * one static dialog field.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.UUID;

/**
 * Device and app helpers behind LuaJavaBridge and PlatformSDK.
 */
public class YileUtil {

	// The file Cocos2d-x's UserDefault uses on Android, so Lua and Java share these keys.
	private static final String PREFS = "Cocos2dxPrefsFile";

	/**
	 * Holds the one dialog on screen, or null when none is up; being static, it is shared by every
	 * caller of the two indicator methods.
	 */
	private static ProgressDialog mIndicator = null;

	public static void openURL(Activity sActivity, String url) {
		sActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void showToast(Activity sActivity, String msg, int duration) {
		Toast.makeText(sActivity, msg, duration).show();
	}

	// Made once and kept, so every call returns the same id.
	public static String getUUID(Activity sActivity) {
		String uuid = getStringForKey(sActivity, "uuid", "");
		// An absent key comes back as the "" default, which marks the id as not yet made.
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			// Stored before it is returned, so the next call reads this value instead of
			// generating a new one.
			setStringForKey(sActivity, "uuid", uuid);
		}
		return uuid;
	}

	public static String getSystemName() {
		return "android";
	}

	// 0 no connection, 1 Wi-Fi, 2 mobile.
	public static int getNetState(Activity sActivity) {
		ConnectivityManager cm = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network and one that is present but not connected both give 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than TYPE_WIFI, for example TYPE_MOBILE, gives 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static void showActivityIndicator(Activity sActivity, String str) {
		// Any earlier dialog is dismissed first, so a second show does not leave the first one up
		// with no reference left to close it.
		hideActivityIndicator(sActivity);
		mIndicator = ProgressDialog.show(sActivity, null, str);
	}

	public static void hideActivityIndicator(Activity sActivity) {
		if (mIndicator != null) {
			mIndicator.dismiss();
			mIndicator = null;
		}
	}

	public static String getVersion(Activity sActivity) {
		try {
			return sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives "" here instead of an exception; getVersionCode gives 0 in
			// the same case.
			return "";
		}
	}

	public static int getVersionCode(Activity sActivity) {
		try {
			return sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static void restartApp(Activity sActivity) {
		Intent intent = sActivity.getPackageManager().getLaunchIntentForPackage(sActivity.getPackageName());
		// NEW_TASK together with CLEAR_TASK starts the launcher activity in a fresh task; this
		// activity is then finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		sActivity.startActivity(intent);
		sActivity.finish();
	}

	public static void installApk(Activity sActivity, String apkpath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type is what lets the system's package installer take the view intent.
		intent.setDataAndType(Uri.fromFile(new File(apkpath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sActivity.startActivity(intent);
	}

	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getStringForKey(Activity sActivity, String key, String defaultValue) {
		return sActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void setStringForKey(Activity sActivity, String key, String value) {
		// commit writes before returning, unlike apply, so the value is on disk when this call
		// ends.
		sActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
