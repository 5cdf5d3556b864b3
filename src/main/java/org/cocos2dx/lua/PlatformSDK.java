/*
 * Platform actions requested by LuaJavaBridge, with results sent back to Lua as pipe-separated
 * strings through LuaJavaBridge.pushPlatformFunc. initToLua reports device and build values as
 * "onInit|...". onLogin and testLogin post the same JSON body to the login server. On success they
 * cache the announcement and server list in private files and send "onLogin|" plus the login key.
 * submitExtendData forwards a role to the payment SDK for one subtype. mShowExit keeps more than
 * one exit dialog from opening at a time.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lczl.legend.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.youxun.sdk.app.YouXunSDK;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSDK {

	private static String TAG = "Legend";
	/**
	 * True while an exit dialog is open; showExit sets it and clears it on dismiss or confirm.
	 */
	private static boolean mShowExit = false;

	private static String mRoleId = null;
	private static String mRoleName = null;
	private static String mRoleLevel = null;
	private static String mZoneId = null;
	private static String mZoneName = null;

	/**
	 * Set to true by loginSDK; nothing here resets it.
	 */
	public static Boolean isInit = false;

	public static void initToLua(Activity sActivity) {

		Log.e(TAG, "Lua初始化完成");
		String sku = sActivity.getString(R.string.app_sku);
		String platform = sActivity.getString(R.string.platform_name);
		String platformid = sActivity.getString(R.string.platform_id);

		// 9999 means the platform id comes from the manifest meta-data
		if (Integer.parseInt(platformid) == 9999) {
			PackageManager packageManager = sActivity.getPackageManager();
			try {
				ApplicationInfo info = packageManager.getApplicationInfo(sActivity.getPackageName(), PackageManager.GET_META_DATA);
				platformid = info.metaData.getString("platform_id");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		String deviceOs = android.os.Build.VERSION.RELEASE;
		String deviceVender = android.os.Build.MANUFACTURER;
		String deviceId = YileUtil.getUUID(AppActivity.instance);
		String deviceType = android.os.Build.MODEL;
		String centerUrl = sActivity.getString(R.string.userlogin_url);

		// Fields are joined without escaping, so this order is the contract: platform, id, sku, OS
		// release, manufacturer, device id, model, login server URL.
		LuaJavaBridge.pushPlatformFunc(String.format("onInit|%s|%s|%s|%s|%s|%s|%s|%s", platform, platformid, sku, deviceOs, deviceVender,
				deviceId, deviceType, centerUrl));

		// Runs after the onInit message is queued; that message is delivered later on the GL
		// thread.
		initSDK(sActivity);
	}

	public static void initSDK(Activity sActivity) {

	}

	public static void loginSDK(Activity sActivity) {
		isInit = true;
	}

	public static void reloginSDK(Activity sActivity) {	
			// No SDK call is made; Lua is only told to switch account.
			LuaJavaBridge.pushPlatformFunc("onChangeAccount|true");
	}

	public static void payForVcoin(Activity sActivity, String goodname, int price, int number) {
	}

	public static void submitExtendData(Activity sActivity, String subtype, String roleId, String roleName, String roleLevel, String zoneId, String zoneName,
			String roleGender, String roleJob, String roleVip) {

		// Only subtype "4" uploads the role; a non-numeric roleLevel makes Integer.valueOf throw,
		// which the caller's catch in callPlatformFunc logs.
		if (subtype.compareTo("4") == 0) {
			YouXunSDK.uploadRole(AppActivity.instance, roleName, zoneId, Integer.valueOf(roleLevel), roleId, zoneName);
		}
	}

	public static void switchToolBar(Activity sActivity, boolean isShow) {
	
	}

	public static void showAlert(Activity sActivity, String msg, int time) {
			// The alert is shown as a toast, with time passed as its duration.
			YileUtil.showToast(sActivity,msg, time);

	}

	public static void showExit(final Activity sActivity, boolean isingame) {
		if (!PlatformSDK.mShowExit) {
			AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
			builder.setTitle("退出游戏");
			builder.setMessage("确认现在退出游戏吗？");
			// This button only closes the dialog; the dismiss listener then clears mShowExit.
			builder.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.setNegativeButton("确认退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					PlatformSDK.mShowExit = false;
					sActivity.finish();
				}
			});
			builder.setCancelable(true);
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					PlatformSDK.mShowExit = false;
				}
			});
			builder.show();
			// Set after show(); both this and the listeners run on the UI thread, so a second call
			// on that thread sees the flag.
			PlatformSDK.mShowExit = true;
		}
	}

	/**
	 * Sends the stored announcement and server versions (default "0") along with device data and
	 * credentials; a successful reply can replace the stored announcement version.
	 */
	public static void onLogin(String id, String token) {
		final Activity sActivity = AppActivity.instance;
		try {
			JSONObject params = new JSONObject();
			params.put("deviceOs", android.os.Build.VERSION.RELEASE);
			params.put("deviceVender", android.os.Build.MANUFACTURER);
			params.put("deviceId", YileUtil.getUUID(sActivity));
			params.put("deviceType", android.os.Build.MODEL);
			params.put("token", token);
			params.put("accountId", id);
			params.put("sku", sActivity.getString(R.string.app_sku));
			params.put("serverVersion", YileUtil.getStringForKey(sActivity, "serverVersion", "0"));
			params.put("anncVersion", YileUtil.getStringForKey(sActivity, "anncVersion", "0"));
			params.put("dist", sActivity.getString(R.string.platform_id));
			params.put("versionCode", sActivity.getString(R.string.game_version_code));
			params.put("version", sActivity.getString(R.string.game_version));
			params.put("centerurl", sActivity.getString(R.string.userlogin_url));

			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.setTimeout(10);
			asyncHttpClient.addHeader("Content-Type", "application/json");
			// Every response callback below hides this indicator again.
			YileUtil.showActivityIndicator(sActivity, "正在登陆...");

			// The path is appended directly, so the userlogin_url resource must already end with
			// any separator it needs.
			String centerUrl = sActivity.getString(R.string.userlogin_url) + "playerAuth";

			asyncHttpClient.post(sActivity, centerUrl, new StringEntity(params.toString()), "application/json", new JsonHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					super.onSuccess(statusCode, headers, response);

					YileUtil.hideActivityIndicator(sActivity);

					try {
						// Only code 0 is handled; any other code just leaves the indicator hidden,
						// with no message to Lua.
						if (response.getInt("code") == 0) {
							JSONObject data = response.optJSONObject("data");
							String anncVersion = YileUtil.getStringForKey(sActivity, "anncVersion", "0");
							// MODE_PRIVATE replaces annc.json, so only the latest announcement
							// text is kept, and the stored anncVersion moves to the server's
							// value.
							if (!data.isNull("anncInfo")) {
								JSONObject anncInfo = data.optJSONObject("anncInfo");
								anncVersion = anncInfo.optString("version");
								String annc = anncInfo.optString("annc");
								YileUtil.setStringForKey(sActivity, "anncVersion", anncVersion);

								FileOutputStream fout = sActivity.openFileOutput("annc.json", Context.MODE_PRIVATE);
								fout.write(annc.getBytes());
								fout.close();
							}
							if (!data.isNull("serverInfo")) {
								JSONObject serverInfo = data.optJSONObject("serverInfo");
								String serverVersion = serverInfo.optString("version");
								// The servers array is written as JSON text to serverList.json,
								// replacing the previous list.
								JSONArray servers = serverInfo.optJSONArray("servers");

								FileOutputStream fout = sActivity.openFileOutput("serverList.json", Context.MODE_PRIVATE);
								fout.write(servers.toString().getBytes());
								fout.close();
							}

							String loginKey = data.optJSONObject("player").optString("loginKey");
							// An empty login key sends nothing to Lua, so Lua sees no login
							// result.
							if (loginKey.length() > 0) {
								LuaJavaBridge.pushPlatformFunc("onLogin|" + loginKey);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Failure with a plain text body; the message differs from the JSON-body overload
				// below, so the two cases can be told apart.
				public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
					YileUtil.hideActivityIndicator(sActivity);
					AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
					builder.setTitle("提示");
					builder.setMessage("获取登录数据失败！！！");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.setCancelable(true);
					builder.show();

					super.onFailure(statusCode, headers, res, t);
				}

				public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {

					super.onFailure(statusCode, headers, t, response);

					YileUtil.hideActivityIndicator(sActivity);
					AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
					builder.setTitle("提示");
					builder.setMessage("获取登录数据失败2！！！");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.setCancelable(true);
					builder.show();
				}
			});
		} catch (JSONException e) {

			// Reached if a JSON put fails while the request body is being built; no request is
			// sent.
			AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
			builder.setTitle("提示");
			builder.setMessage("获取登录数据3!!!");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.setCancelable(true);
			builder.show();
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same request as onLogin, except that the account string is both token and accountId, the
	 * path is playerAuthTest, and no timeout is set.
	 */
	public static void testLogin(Activity sActivity, String account) {
		try {
			JSONObject params = new JSONObject();
			params.put("deviceOs", android.os.Build.VERSION.RELEASE);
			params.put("deviceVender", android.os.Build.MANUFACTURER);
			params.put("deviceId", YileUtil.getUUID(sActivity));
			params.put("deviceType", android.os.Build.MODEL);
			params.put("token", account);
			params.put("accountId", account);
			params.put("sku", sActivity.getString(R.string.app_sku));
			params.put("serverVersion", YileUtil.getStringForKey(sActivity, "serverVersion", "0"));
			params.put("anncVersion", YileUtil.getStringForKey(sActivity, "anncVersion", "0"));
			params.put("dist", sActivity.getString(R.string.platform_id));
			params.put("versionCode", sActivity.getString(R.string.game_version_code));
			params.put("version", sActivity.getString(R.string.game_version));
			params.put("centerurl", sActivity.getString(R.string.userlogin_url));

			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.addHeader("Content-Type", "application/json");
			YileUtil.showActivityIndicator(sActivity, "正在登陆...");

			String centerUrl = sActivity.getString(R.string.userlogin_url) + "playerAuthTest";

			asyncHttpClient.post(sActivity, centerUrl, new StringEntity(params.toString()), "application/json", new JsonHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					super.onSuccess(statusCode, headers, response);
					YileUtil.hideActivityIndicator(sActivity);

					try {
						// The success handling matches onLogin: it updates the same files and
						// preference and sends the same onLogin message.
						if (response.getInt("code") == 0) {
							JSONObject data = response.optJSONObject("data");
							String anncVersion = YileUtil.getStringForKey(sActivity, "anncVersion", "0");

							if (!data.isNull("anncInfo")) {
								JSONObject anncInfo = data.optJSONObject("anncInfo");
								anncVersion = anncInfo.optString("version");
								String annc = anncInfo.optString("annc");
								YileUtil.setStringForKey(sActivity, "anncVersion", anncVersion);

								FileOutputStream fout = sActivity.openFileOutput("annc.json", Context.MODE_PRIVATE);
								fout.write(annc.getBytes());
								fout.close();
							}

							if (!data.isNull("serverInfo")) {
								JSONObject serverInfo = data.optJSONObject("serverInfo");
								String serverVersion = serverInfo.optString("version");
								JSONArray servers = serverInfo.optJSONArray("servers");

								FileOutputStream fout = sActivity.openFileOutput("serverList.json", Context.MODE_PRIVATE);
								fout.write(servers.toString().getBytes());
								fout.close();
							}

							String loginKey = data.optJSONObject("player").optString("loginKey");
							if (loginKey.length() > 0) {
								LuaJavaBridge.pushPlatformFunc("onLogin|" + loginKey);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Both failure overloads hide the indicator without telling the user anything.
				public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {

					super.onFailure(statusCode, headers, res, t);

					YileUtil.hideActivityIndicator(sActivity);
				}

				public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {

					super.onFailure(statusCode, headers, t, response);

					YileUtil.hideActivityIndicator(sActivity);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
