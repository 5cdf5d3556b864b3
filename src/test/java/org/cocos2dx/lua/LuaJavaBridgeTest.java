/*
 * Robolectric tests of LuaJavaBridge's other calls, made as Lua makes them: JSON strings through
 * callPlatformFunc, plus the direct static helpers. Results are read from log entries under
 * Cocos2dxLuaJavaBridge.TAG (messages to Lua) and YouXunSDK.TAG (SDK calls), from shadowed dialogs
 * and toasts, and from intents the activity started. The bridge keeps one activity for the whole
 * JVM, so setUp restores that activity's state before each test.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.youxun.sdk.app.YouXunSDK;

import java.io.File;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Lua's other calls, through LuaJavaBridge as Lua makes them. */
@RunWith(RobolectricTestRunner.class)
public class LuaJavaBridgeTest {

	/**
	 * Built afresh for each test, unlike the kept context, which may belong to an earlier test.
	 */
	private AppActivity app;
	// Read once per JVM by LuaJavaBridge: the first AppActivity that this JVM created.
	private Cocos2dxActivity context;

	@Before
	public void setUp() {
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
		// When the kept context is this same activity, draining the splash intent lets later
		// getNextStartedActivity calls return the intent of the call under test.
		shadowOf(app).getNextStartedActivity(); // the splash
		// LuaJavaBridge keeps the first AppActivity of this JVM: bring it into this test.
		context = LuaJavaBridge.mContext;
		// An earlier test may have finished this activity (showExit or restartApp), so isFinishing
		// is reset to false.
		shadowOf(context).resetIsFinishing();
		// Points the kept activity at this test's instrumentation, so the activities it starts are
		// recorded where shadowOf reads them in this test.
		ReflectionHelpers.setField(context, "mInstrumentation", ShadowInstrumentation.getInstrumentation());
	}

	@Test
	public void listenerGetsOnInitAndLaterPushes() {
		// Messages to Lua are then logged as "5 <message>".
		LuaJavaBridge.setPlatfromListener(5);
		LuaJavaBridge.callPlatformFunc("{\"func\":\"relogin\"}");
		// relogin sends two messages in order: onInit first, then onChangeAccount|true.
		idle();
		// onInit is joined with "|": channel name, 1001, package name, OS release, manufacturer,
		// the stored UUID, model, and the server URL.
		assertEquals("5 onInit|youxun|1001|com.lczl.legend|" + Build.VERSION.RELEASE + "|" + Build.MANUFACTURER + "|"
				+ YileUtil.getUUID(app) + "|" + Build.MODEL + "|http://127.0.0.1:18080/", luaMessages().get(0).msg);
		assertEquals("5 onChangeAccount|true", luaMessages().get(1).msg);
	}

	@Test
	public void showExitStaysOrFinishes() {
		// Positive button 再玩一会 only closes the dialog; negative button 确认退出 finishes the activity.
		LuaJavaBridge.callPlatformFunc("{\"func\":\"showExit\"}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
		assertEquals("再玩一会", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(context.isFinishing());

		LuaJavaBridge.callPlatformFunc("{\"func\":\"showExit\"}");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(context.isFinishing());
	}

	@Test
	public void payCarriesTheZoneOfTheLastRoleSubmitted() {
		long before = System.currentTimeMillis();
		LuaJavaBridge.callPlatformFunc("{\"func\":\"pay\",\"goodsname\":\"gold\",\"goodsprice\":600}");
		// The limit of -1 keeps a trailing empty field, so an empty server id still counts as
		// element 3.
		String[] order = sdkLog(0).substring("startPay ".length()).split("\\|", -1);
		// The goods name is built from the price, not from goodsname: 600 gives "600元宝", and the
		// price sent is 600 / 100 = "6".
		assertEquals("600元宝", order[0]);
		assertEquals("6", order[1]);
		// The order id is the current time in milliseconds, taken between the two reads around the
		// call.
		long orderTime = Long.parseLong(order[2]);
		assertTrue(before <= orderTime && orderTime <= System.currentTimeMillis());
		// The server id is empty because no role has been submitted yet.
		assertEquals("", order[3]);

		LuaJavaBridge.callPlatformFunc(role("4", "z1", "\"roleVip\":\"0\""));
		// A subType "4" call that carries roleVip is uploaded; the role level "12" arrives as the
		// int 12.
		assertEquals("uploadRole hero|z1|12|r1|Zone 1", sdkLog(1));
		LuaJavaBridge.callPlatformFunc(role("1", "z2", "\"roleVip\":\"0\""));
		// The subType "1" call is not uploaded but still records zone z2; the subType "4" call
		// without roleVip neither uploads nor records z3. The log count of 2 confirms that only
		// one role was uploaded.
		LuaJavaBridge.callPlatformFunc(role("4", "z3", "\"noVip\":\"0\""));
		assertEquals(2, ShadowLog.getLogsForTag(YouXunSDK.TAG).size());

		LuaJavaBridge.callPlatformFunc("{\"func\":\"pay\",\"goodsprice\":600}");
		// The later pay carries z2, the zone of the last role call that recorded one.
		assertTrue(sdkLog(2).endsWith("|z2"));
	}

	@Test
	public void alertShowsAToast() {
		LuaJavaBridge.callPlatformFunc("{\"func\":\"alert\",\"msg\":\"hello\",\"time\":1}");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callsThatAreNotJsonOrHaveNoFuncAreOnlyPrinted() {
		// Neither plain text nor JSON without a func key may produce anything under
		// LuaJavaBridge.TAG.
		LuaJavaBridge.callPlatformFunc("relogin");
		LuaJavaBridge.callPlatformFunc("{\"msg\":\"relogin\"}");
		idle();
		assertTrue(ShadowLog.getLogsForTag(LuaJavaBridge.TAG).isEmpty());
	}

	@Test
	public void configStrings() {
		// The device id comes from the stored UUID, so two reads must match.
		String deviceId = LuaJavaBridge.getConfigString("system_code");
		assertFalse(deviceId.isEmpty());
		assertEquals(deviceId, LuaJavaBridge.getConfigString("system_code"));
		assertEquals("android", LuaJavaBridge.getConfigString("system_name"));
		assertEquals("youxun", LuaJavaBridge.getConfigString("platform_name"));
		assertEquals("yx", LuaJavaBridge.getConfigString("platform_tag"));
		assertEquals("9999", LuaJavaBridge.getConfigString("platform_id"));
		assertEquals("com.lczl.legend", LuaJavaBridge.getConfigString("app_sku"));
		assertEquals("1.0.0", LuaJavaBridge.getConfigString("version"));
		assertEquals("1", LuaJavaBridge.getConfigString("version_code"));
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height in pixels, joined with "|".
		assertEquals(dm.widthPixels + "|" + dm.heightPixels, LuaJavaBridge.getConfigString("device_size"));
		assertEquals("", LuaJavaBridge.getConfigString("assets_code"));
		// Unknown keys give "".
		assertEquals("", LuaJavaBridge.getConfigString("unknown"));
	}

	@Test
	public void deviceCalls() {
		LuaJavaBridge.openURL("http://127.0.0.1/news");
		// URLs and APK paths both go out as ACTION_VIEW intents on the kept activity.
		Intent view = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/news"), view.getData());

		LuaJavaBridge.installApk("/sdcard/legend.apk");
		Intent install = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/legend.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		LuaJavaBridge.showToast("saved", Toast.LENGTH_LONG);
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		// The indicator must be showing until the hide call dismisses that same dialog.
		LuaJavaBridge.showActivityIndicator("loading");
		Dialog indicator = ShadowDialog.getLatestDialog();
		assertTrue(indicator instanceof ProgressDialog && indicator.isShowing());
		LuaJavaBridge.hideActivityIndicator();
		assertFalse(indicator.isShowing());

		assertEquals("1.0.0", LuaJavaBridge.getVersion());
		assertEquals(1, LuaJavaBridge.getVersionCode());

		// existSDCard follows the storage state: only MEDIA_MOUNTED gives true.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(LuaJavaBridge.existSDCard());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), LuaJavaBridge.getSDCardPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(LuaJavaBridge.existSDCard());
	}

	@Test
	public void netStateTellsNoneWifiAndMobile() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives 0; then a connected Wi-Fi network gives 1 and a connected mobile
		// network gives 2.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, LuaJavaBridge.getNetState());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, LuaJavaBridge.getNetState());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, LuaJavaBridge.getNetState());
	}

	@Test
	public void restartAppStartsTheLauncherAfreshAndFinishes() {
		LuaJavaBridge.restartApp();
		// The restart intent is the package's launch intent, so it names AppActivity with
		// CATEGORY_LAUNCHER.
		Intent restart = shadowOf(context).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
		// The mask checks that both flags are set, whatever other flags the launch intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		assertTrue(context.isFinishing());
	}

	/**
	 * Builds a submitExtendData call. The last argument is spliced in as the final field, so a
	 * test can send roleVip or swap in another key.
	 */
	private static String role(String subType, String zoneId, String last) {
		return "{\"func\":\"submitExtendData\",\"subType\":\"" + subType + "\",\"roleId\":\"r1\",\"roleName\":\"hero\","
				+ "\"roleLevel\":\"12\",\"zoneId\":\"" + zoneId + "\",\"zoneName\":\"Zone 1\",\"roleGender\":\"1\","
				+ "\"roleJob\":\"2\"," + last + "}";
	}

	/**
	 * The SDK call at this position, counted from the first logged in the test.
	 */
	private static String sdkLog(int index) {
		return ShadowLog.getLogsForTag(YouXunSDK.TAG).get(index).msg;
	}

	private static List<ShadowLog.LogItem> luaMessages() {
		return ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
