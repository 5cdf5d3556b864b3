// Stand-in for the channel SDK's billing and sign-in (not rebuilt here): pay logs the order and
// answers unpaid, uploadRole logs the role, login answers at once with a fresh guest account.
package com.youxun.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

public class YouXunSDK {

	public static final String TAG = "YouXunSDK";

	public static void login(Activity activity, Iinterface.ILoginListener listener) {
		String accountId = "guest-" + UUID.randomUUID();
		Log.i(TAG, "login " + accountId);
		listener.success(accountId, UUID.randomUUID().toString());
	}

	public static void startPay(Activity activity, Iinterface.IPayListener listener, String goodsName, String price,
			String orderId, String serverId) {
		Log.i(TAG, "startPay " + goodsName + "|" + price + "|" + orderId + "|" + serverId);
		listener.error();
	}

	public static void uploadRole(Activity activity, String roleName, String zoneId, int level, String roleId,
			String zoneName) {
		Log.i(TAG, "uploadRole " + roleName + "|" + zoneId + "|" + level + "|" + roleId + "|" + zoneName);
	}
}
