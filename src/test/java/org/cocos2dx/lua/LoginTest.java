/*
 * Robolectric tests of Lua's login calls through LuaJavaBridge against AccountServer, which is
 * started before each test on the port of the userlogin_url resource and stopped after it. Each
 * login is judged by the onLogin message logged under Cocos2dxLuaJavaBridge.TAG, by the
 * anncVersion preference, and by annc.json and serverList.json in the files dir. The reply is not
 * there right after the call, so the helpers poll while idling the main looper.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import accountserver.AccountServer;

import com.lczl.legend.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Lua's login calls against the account server stand-in on userlogin_url. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Any fixed id works; the bridge puts it in front of each Lua message, so login's pattern
	 * looks for "7 onLogin|".
	 */
	private static final int LUA_HANDLE = 7;

	private AppActivity app;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The port is read from the same URL resource the client posts to, so the server listens
		// where the requests arrive.
		server = AccountServer.start(new URL(app.getString(R.string.userlogin_url)).getPort());
		LuaJavaBridge.setPlatfromListener(LUA_HANDLE);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void sdkSignInThenLoginStoresTheReplyAndTellsLua() throws Exception {
		LuaJavaBridge.callPlatformFunc("{\"func\":\"doSdkLoginInit\"}");
		// Idling runs the queued sign-in; after it, the account id and token must be set.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getAcccountid().startsWith("guest-"));
		assertFalse(app.getTokenid().isEmpty());

		login("{\"func\":\"login\"}");
		// The server's announcement version "2" must be saved, so a later login can send it.
		assertEquals("2", app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString("anncVersion", null));
		// On a first login the server returns the announcement text "Welcome, <accountId>" and a
		// list of two servers, and both are written to files.
		assertEquals("Welcome, " + app.getAcccountid(), read(app, "annc.json"));
		assertEquals(2, new JSONArray(read(app, "serverList.json")).length());
	}

	@Test
	public void secondLoginSendsTheStoredAnnouncementVersion() throws Exception {
		// Called directly because YouXunSDK.login answers within the call here, so no idle is
		// needed before logging in.
		app.doSdkLoginInit();
		login("{\"func\":\"login\"}");
		new File(app.getFilesDir(), "annc.json").delete();
		new File(app.getFilesDir(), "serverList.json").delete();

		// This login sends the stored anncVersion "2", so anncInfo comes back null and annc.json
		// is not written again. serverList.json does reappear, so the server list was sent again.
		login("{\"func\":\"login\"}");
		assertFalse(new File(app.getFilesDir(), "annc.json").exists());
		assertTrue(new File(app.getFilesDir(), "serverList.json").exists());
	}

	@Test
	public void testLoginPostsTheTypedAccount() throws Exception {
		// testlogin runs on LuaJavaBridge.mContext, the first AppActivity of this JVM.
		Activity context = LuaJavaBridge.mContext;
		// Deleted first, so the check at the end proves this call wrote the file.
		new File(context.getFilesDir(), "serverList.json").delete();
		login("{\"func\":\"testlogin\",\"account\":\"tester\"}");
		// The server derives the key from "accountId:token", so this expected key shows that
		// testlogin sent "tester" as both the account and the token.
		assertTrue(luaMessages().contains("onLogin|" + AccountServer.loginKey("tester", "tester")));
		assertEquals(2, new JSONArray(read(context, "serverList.json")).length());
	}

	@Test
	public void loginWithoutSignInIsRefusedWithAnAlert() {
		LuaJavaBridge.callPlatformFunc("{\"func\":\"login\"}");
		// Both dialogs appear only after the call's background work, so the test waits for two
		// shown dialogs rather than checking at once.
		await(() -> ShadowDialog.getShownDialogs().size() == 2);
		Dialog indicator = ShadowDialog.getShownDialogs().get(0);
		assertTrue(indicator instanceof ProgressDialog);
		assertFalse(indicator.isShowing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("提示", shadowOf(alert).getTitle().toString());
		// Refused logins must not send any onLogin message to Lua.
		assertTrue(luaMessages().indexOf("onLogin|") < 0);
	}

	/** Runs a login call from Lua and waits for its "onLogin|<key>" message. */
	private static void login(String call) {
		// Clears earlier logs, so an onLogin from a previous login cannot satisfy this wait.
		ShadowLog.clear();
		LuaJavaBridge.callPlatformFunc(call);
		// (?s) lets "." cross line breaks in the joined log list. [0-9a-f]{64} is the hex SHA-256
		// loginKey: 32 bytes at two digits each.
		await(() -> luaMessages().matches("(?s).*" + LUA_HANDLE + " onLogin\\|[0-9a-f]{64}.*"));
		Dialog indicator = ShadowDialog.getLatestDialog();
		assertTrue(indicator instanceof ProgressDialog);
		assertFalse(indicator.isShowing());
	}

	private static String luaMessages() {
		// The list's toString joins every entry, so a pattern or substring can be matched across
		// all messages at once.
		return ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG).toString();
	}

	private static void await(BooleanSupplier done) {
		// 10 s deadline. Each pass idles the main looper, to run the tasks posted when the reply
		// arrives, and yields to other threads.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}

	private static String read(Activity context, String name) throws Exception {
		// Decodes the file as UTF-8, so non-ASCII announcement text reads back intact.
		return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()), "UTF-8");
	}
}
