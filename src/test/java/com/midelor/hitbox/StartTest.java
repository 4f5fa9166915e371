/*
 * Launches the app as the launcher would and checks that the splash screen shows its progress bar,
 * finishes once its queued main-looper tasks have run, and hands over to main, which applies the
 * orientation saved beforehand.
 */
package com.midelor.hitbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashThenHandsOverToMain() {
		Context app = RuntimeEnvironment.getApplication();
		// Saved before launch, so main reads land when it is built.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("orientation", "land").commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(splash.class.getName(), launch.getComponent().getClassName());

		Activity splashScreen = Robolectric.buildActivity(splash.class, launch).setup().get();
		assertTrue(splashScreen.findViewById(R.id.progressBar1).isShown());
		// runToEndOfTasks runs every queued task, delayed ones too, so the splash's handover
		// happens without real waiting.
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		assertTrue(splashScreen.isFinishing());
		Intent next = shadowOf(splashScreen).getNextStartedActivity();
		assertEquals(main.class.getName(), next.getComponent().getClassName());

		// main is built from the exact intent the splash started.
		Activity mainScreen = Robolectric.buildActivity(main.class, next).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mainScreen.getRequestedOrientation());
	}
}
