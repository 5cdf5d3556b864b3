/*
 * Robolectric test of launch. Building AppActivity must register it both as AppActivity.instance
 * and as the engine context, and must start SplashActivity. That splash must show its logo with a
 * 3000 ms animation and must finish itself once the main looper is drained through the fade.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.lczl.legend.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void startShowsTheSplashUntilItsFadeEnds() {
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		assertSame(app, AppActivity.instance);
		assertSame(app, Cocos2dxActivity.getContext());

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		// Built from the captured intent and only created, so before start the splash must not be
		// finishing yet.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, started).create();
		View logo = splash.get().findViewById(R.id.splash);
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertEquals(3000, logo.getAnimation().getDuration());
		assertFalse(splash.get().isFinishing());

		long shown = SystemClock.uptimeMillis();
		splash.start().resume().visible();
		// Draining the looper has to carry the fade to its end. The next two lines check that the
		// splash then finished and that the clock moved on by at least the animation's 3000 ms.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.get().isFinishing());
		assertTrue(SystemClock.uptimeMillis() - shown >= 3000);
	}
}
