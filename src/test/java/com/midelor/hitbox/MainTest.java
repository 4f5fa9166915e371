/*
 * Drives the home screen, main, under Robolectric: each test presses its controls by their visible
 * words, clicks buttons in the dialogs they open, and checks which activities were started, which
 * services were stopped and which toasts were shown. The helpers press, pressInDialog and answer
 * are static so that the other test classes in the package can reuse them. Each test gets a fresh
 * main built through its field. started reads the one queue of launches and service stops that the
 * application shadow records, so each getNextStartedActivity call consumes the oldest entry.
 */
package com.midelor.hitbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midelor.hitbox.rssreader.RssActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * The toast text that each network-needing control is expected to show when no network is
	 * active.
	 */
	private static final String NO_NETWORK = "Requires Network Connection. Please connect first.";
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
	/**
	 * Built and taken through setup (created, started and resumed) once per test, because JUnit
	 * makes a new MainTest instance for each test method.
	 */
	private final main screen = Robolectric.buildActivity(main.class).setup().get();

	/** Clicks the control that shows the word, as a user would. */
	static void press(Activity screen, String word) {
		// Touchables are searched in the order the view tree gives them, and the first TextView
		// whose text equals word is clicked; contentEquals compares against a CharSequence, so
		// styled text still matches.
		for (View control : screen.getWindow().getDecorView().getTouchables())
			if (control instanceof TextView && word.contentEquals(((TextView) control).getText())) {
				control.performClick();
				return;
			}
		// Reached only when no touchable shows the word, so a renamed or hidden control fails the
		// test here instead of silently doing nothing.
		throw new AssertionError("no control says " + word);
	}

	static void pressInDialog(int button) {
		// Works on whichever dialog was shown last, so it must follow the press that opened it; an
		// id the dialog lacks makes findViewById return null and the click throw.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** Clicks a button of the alert shown last; its listener runs from the main looper. */
	static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// performClick only queues the listener; idling the main looper runs it before the
		// caller's assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void noNetwork() {
		// Clears the shadow connectivity manager's active network, so getActiveNetworkInfo returns
		// null for the rest of the test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void linksOpenTheDevelopersPagesAndTheStore() {
		// Each launch is read right after its press, since getNextStartedActivity pops the queue
		// in order.
		press(screen, "Facebook");
		assertEquals("http://www.facebook.com/exampledev", started.getNextStartedActivity().getDataString());
		press(screen, "Twitter");
		assertEquals("http://www.twitter.com/exampledev", started.getNextStartedActivity().getDataString());
		// The store link sits in the options menu, not on a touchable control, so it is clicked
		// through the activity shadow.
		shadowOf(screen).clickMenuItem(R.id.moreapps);
		Intent store = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=exampledev", store.getDataString());
	}

	@Test
	public void settingsHoldTheDefaultsAndMainAppliesAChangedOrientation() {
		press(screen, "Settings");
		Intent it = started.getNextStartedActivity();
		assertEquals(Settings.class.getName(), it.getComponent().getClassName());
		// The defaults are read after the Settings screen has been built from the launched intent.
		Settings settings = Robolectric.buildActivity(Settings.class, it).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("43200000", prefs.getString("widgetref", null));
		assertEquals("closepf", prefs.getString("playlistop", null));
		assertTrue(prefs.getBoolean("closeplayer", false));
		assertTrue(prefs.getBoolean("closeplayeroncall", false));
		assertEquals("port", prefs.getString("orientation", null));

		((ListPreference) settings.findPreference("orientation")).setValue("land");
		// A main built after the change requests landscape; screen was built before the change and
		// is not used for this check.
		main again = Robolectric.buildActivity(main.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());
	}

	@Test
	public void withoutANetworkTheChartsAndSearchOnlyToast() {
		noNetwork();
		for (String chart : new String[] {"US Charts", "UK Charts", "Your Charts", "Search"}) {
			// Reset on each pass so the assertion sees this press's toast and not one left from
			// the previous chart.
			ShadowToast.reset();
			press(screen, chart);
			assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
			// Null means the press started nothing at all.
			assertNull(started.getNextStartedActivity());
		}
	}

	@Test
	public void searchNeedsTextAndOpensTheResultsWithIt() {
		press(screen, "Search");
		// With the text field still empty, the search button only toasts.
		pressInDialog(R.id.sb);
		assertEquals("Please insert your text.", ShadowToast.getTextOfLatestToast());
		assertNull(started.getNextStartedActivity());

		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.st)).setText("two words");
		// The second press, with text entered, opens the results screen.
		pressInDialog(R.id.sb);
		Intent it = started.getNextStartedActivity();
		assertEquals(RssActivity.class.getName(), it.getComponent().getClassName());
		// The query reaches RssActivity under the empty-string extra key.
		assertEquals("two words", it.getExtras().getString(""));
	}

	@Test
	public void favouritesDialogStartsItsFourScreens() {
		// screens[i] is the activity expected for buttons[i]; the ringtone screen is named by
		// string.
		String[] screens = {Favorites.class.getName(), Favslist.class.getName(),
				"com.midelor.hitbox.ringedit.RingdroidSelectActivity", DownloadList.class.getName()};
		int[] buttons = {R.id.videos, R.id.music, R.id.ringtones, R.id.downloads};
		for (int i = 0; i < buttons.length; i++) {
			// The dialog is opened again on each pass so that each button is pressed in a fresh
			// one.
			press(screen, "Favourites");
			pressInDialog(buttons[i]);
			assertEquals(screens[i], started.getNextStartedActivity().getComponent().getClassName());
		}

		// From here on there is no active network.
		noNetwork();
		for (int i = 0; i < buttons.length; i++) {
			press(screen, "Favourites");
			Dialog dialog = ShadowDialog.getLatestDialog();
			pressInDialog(buttons[i]);
			// Offline or not, pressing a button dismisses the dialog.
			assertFalse(dialog.isShowing());
			Intent it = started.getNextStartedActivity();
			// Only the first two buttons, videos and music, start nothing offline; ringtones and
			// downloads still open their screens.
			assertEquals(i < 2, it == null);
		}
		// The latest toast is still the offline message from those two buttons, so the later two
		// presses showed no other toast.
		assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksAndYesStopsThePlayerWhenTheSettingIsOn() {
		// Back only asks at first; the activity is not finishing until the positive answer.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		answer(AlertDialog.BUTTON_POSITIVE);
		// With closeplayer at its default of true, as the settings test shows, yes stops
		// PlayerService and finishes the activity.
		assertEquals(PlayerService.class.getName(), started.getNextStoppedService().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		// commit writes synchronously, so the main built next reads false.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("closeplayer", false).commit();
		main other = Robolectric.buildActivity(main.class).setup().get();
		other.onBackPressed();
		answer(AlertDialog.BUTTON_POSITIVE);
		// With the setting off, yes finishes the activity without stopping any service.
		assertNull(started.getNextStoppedService());
		assertTrue(other.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionName() {
		// The about dialog is opened from the options menu and shows the version name in
		// R.id.version.
		shadowOf(screen).clickMenuItem(R.id.about);
		TextView version = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version);
		assertEquals("Version 1.0", version.getText().toString());
	}
}
