/*
 * Static entry points that route commands between Lua and the Android side. callPlatformFunc
 * parses a JSON command, reads its "func" key and runs the matching PlatformSDK, AppActivity or
 * payment call on the UI thread. Messages go back to Lua through pushPlatformFunc, which calls a
 * registered Lua function handle on the GL thread. setPlatfromListener must run before anything
 * useful can reach Lua, because it stores that handle. The role and zone fields are shared state:
 * submitExtendData fills them and the pay command reads mServerId. The remaining methods guard
 * against a null context and delegate to YileUtil.
 */
package org.cocos2dx.lua;

import android.util.DisplayMetrics;
import android.util.Log;

import com.lczl.legend.R;
import com.youxun.sdk.app.Iinterface.IPayListener;
import com.youxun.sdk.app.YouXunSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaJavaBridge {

	static String TAG = "Legend";
	/**
	 * Read once, when the class is first loaded; if AppActivity.getContext() returned null then,
	 * every guarded method below returns early or gives its default until this field is
	 * reassigned.
	 */
	static Cocos2dxActivity mContext = (Cocos2dxActivity) AppActivity.getContext();

	/**
	 * Lua function handle; 0 means none is registered, and pushPlatformFunc drops every message
	 * while it is 0.
	 */
	private static int platformListener = 0;

	/**
	 * Filled by the submitExtendData command; pay sends mServerId as its last startPay argument,
	 * so a pay issued before any submitExtendData sends an empty string.
	 */
	static String mRoleId = "";
	static String mRoleName = "";
	static String mServerId = "";
	static String mServerName = "";
	static String mRoleLevel = "";

	public static void callPlatformFunc(String json) {
		if (mContext == null) {
			return;
		}
		try {
			
			// Parsing happens on the calling thread, so malformed JSON or a missing "func" key
			// throws here, is only logged, and nothing is queued.
			final JSONObject jsonObject = new JSONObject(json);
			// 得到传递的func.
			final String func = jsonObject.getString("func");
			// The command runs on the UI thread; any exception inside is caught and logged, and a
			// func value that matches no branch does nothing.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Log.e(TAG, "---callPlatformFunc is:--->" + func);
						if (func.equals("login")) {
							// Account id and token come from AppActivity.instance, not from the
							// JSON.
							PlatformSDK.onLogin(AppActivity.instance.getAcccountid(),AppActivity.instance.getTokenid());
						} else if (func.equals("testlogin")) {
							String account = jsonObject.optString("account");
							PlatformSDK.testLogin(mContext, account);
						} else if (func.equals("relogin")) {
							PlatformSDK.reloginSDK(mContext);
						} else if (func.equals("showExit")) {
							PlatformSDK.showExit(mContext, true);
						} else if (func.equals("pay")) {
							String goodname = jsonObject.optString("goodsname");
							int price = jsonObject.optInt("goodsprice");
							// goodsprice 600 gives the name "600元宝" and strPrice "6"; integer
							// division truncates, so 650 also gives "6".
							String SDKGoodsName = price + "元宝";
							price /= 100;
							String strPrice = String.valueOf(price);

							int number = jsonObject.optInt("goodsnumber");

							String zoneName = jsonObject.optString("zoneName");
							String roleName = jsonObject.optString("roleName");
							String extendinfo = jsonObject.optString("extendinfo");

							// The current time in milliseconds, as a decimal string, serves as the
							// order identifier.
							String orderInTime = System.currentTimeMillis() + "";
							YouXunSDK.startPay(AppActivity.instance, new IPayListener() {
								
								@Override
								public void success() {
									
								}
								
								@Override
								public void error() {
									
								}
							}, SDKGoodsName, strPrice, orderInTime, mServerId);
						} else if (func.equals("submitExtendData")) {
							// All nine keys are read before any field is assigned, so a missing
							// key leaves the cached role values unchanged and skips the
							// PlatformSDK call.
							try {
								String subtype = jsonObject.getString("subType");
								String roleId = jsonObject.getString("roleId");
								String roleName = jsonObject.getString("roleName");
								String roleLevel = jsonObject.getString("roleLevel");
								String zoneId = jsonObject.getString("zoneId");
								String zoneName = jsonObject.getString("zoneName");
								String roleGender = jsonObject.getString("roleGender");
								String roleJob = jsonObject.getString("roleJob");
								String roleVip = jsonObject.getString("roleVip");
								mRoleId = roleId;
								mRoleName = roleName;
								mServerId = zoneId;
								mServerName = zoneName;
								mRoleLevel = roleLevel;
								
								PlatformSDK.submitExtendData(mContext, subtype, roleId, roleName, roleLevel,
										zoneId, zoneName, roleGender, roleJob,roleVip);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (func.equals("alert")) {
							// getString and getInt throw on a missing key; the outer catch only
							// logs it.
							String msg = jsonObject.getString("msg");
							int time = jsonObject.getInt("time");
							PlatformSDK.showAlert(mContext, msg, time);						
						} else if (func.equals("showToolBar")) {
							PlatformSDK.switchToolBar(mContext, true);
						} else if (func.equals("hideToolBar")) {
							PlatformSDK.switchToolBar(mContext, false);
						} else if (func.equals("doSdkLoginInit")) {
							AppActivity.instance.doSdkLoginInit();
						} else if (func.equals("initSdk")) {
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The handle is stored first because initToLua immediately pushes an "onInit" message, which
	 * pushPlatformFunc would drop while the handle is still 0.
	 */
	public static void setPlatfromListener(int listener) {
		platformListener = listener;
		PlatformSDK.initToLua(AppActivity.instance);
	}

	public static void pushPlatformFunc(final String dict) {
		if (mContext == null) {
			return;
		}
		// The listener check runs when the GL thread executes the runnable, not when it is queued.
		mContext.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (platformListener != 0) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(platformListener, dict);
				}
			}
		});
	}

	public static void openURL(String url) {
		if (mContext == null) {
			return;
		}
		YileUtil.openURL(mContext, url);
	}

	public static void showToast(String msg, int duration) {
		if (mContext == null) {
			return;
		}
		YileUtil.showToast(mContext, msg, duration);
	}

	/**
	 * Returns "" for a null context, for "assets_code" and for any unknown key; a null key throws
	 * NullPointerException once the context is set.
	 */
	public static String getConfigString(String key) {
		if (mContext == null) {
			return "";
		} else if (key.equals("system_code")) {
			return YileUtil.getUUID(mContext);
		} else if (key.equals("system_name")) {
			return YileUtil.getSystemName();
		} else if (key.equals("platform_name")) {
			return mContext.getString(R.string.platform_name);
		} else if (key.equals("platform_tag")) {
			return mContext.getString(R.string.platform_tag);
		} else if (key.equals("platform_id")) {
			return mContext.getString(R.string.platform_id);
		} else if (key.equals("app_sku")) {
			return mContext.getString(R.string.app_sku);
		}else if(key.equals("version")){
			return  mContext.getString(R.string.game_version);
		}else if(key.equals("version_code")){
            return  mContext.getString(R.string.game_version_code);
		} else if (key.equals("assets_code")) {
		} else if (key.equals("device_size")) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int winW = dm.widthPixels;
			int winH = dm.heightPixels;
			// A 1080 by 1920 screen gives "1080|1920".
			return winW + "|" + winH;
		}
		return "";
	}

	public static int getNetState() {
		if (mContext == null) {
			return 0;
		}
		return YileUtil.getNetState(mContext);
	}

	public static void showActivityIndicator(String str) {
		if (mContext == null) {
			return;
		}
		YileUtil.showActivityIndicator(mContext, str);
	}

	public static void hideActivityIndicator() {
		if (mContext == null) {
			return;
		}
		YileUtil.hideActivityIndicator(mContext);
	}

	public static String getVersion() {
		if (mContext == null) {
			return "";
		}
		return YileUtil.getVersion(mContext);
	}

	public static int getVersionCode() {
		if (mContext == null) {
			return 0;
		}
		return YileUtil.getVersionCode(mContext);
	}

	public static void restartApp() {
		if (mContext == null) {
			return;
		}
		YileUtil.restartApp(mContext);
	}

	public static void installApk(String apkpath) {
		if (mContext == null) {
			return;
		}
		YileUtil.installApk(mContext, apkpath);
	}

	/**
	 * These two methods skip the context check.
	 */
	public static boolean existSDCard() {
		return YileUtil.existSDCard();
	}

	public static String getSDCardPath() {
		return YileUtil.getSDCardPath();
	}
}
