/*
 * Robolectric tests for the three download screens, run against the local server in Hosts. Before
 * each test the served pages are cleared and storage is mounted. A test serves only the URLs it
 * wants answered, so any other URL gets a 404 and the screens' fallbacks and failure paths can be
 * forced. finished builds a screen and pumps the main looper until it finishes. Results are read
 * from the files under dir, from DBAdapter's download rows, from the ringtone setting and from
 * started services and activities.
 */
package com.midelor.hitbox;

import static com.midelor.hitbox.FavouritesTest.rowItem;
import static com.midelor.hitbox.FavouritesTest.rows;
import static com.midelor.hitbox.MainTest.answer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	/**
	 * Arbitrary bytes; comparing the written file with them shows the download was copied whole.
	 */
	private static final byte[] MUSIC = "not really music, but bytes all the same".getBytes();
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
	/**
	 * path turns the ringtone setting's content URI back into a file path.
	 */
	private final MediaStoreStandIn media = MediaStoreStandIn.install();
	private File dir;

	@Before
	public void mount() throws Exception {
		Hosts.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The folder the screens save into; it is not created here, so a test that needs it calls
		// mkdirs.
		dir = new File(Environment.getExternalStorageDirectory(), "MusicSingles/downloads");
	}

	private static Intent song(String url, String name) {
		return new Intent().putExtra("URL", url).putExtra("NAME", name);
	}

	/**
	 * Hosts.until pumps the looper every 20 ms, at most 500 times, so a screen gets about ten
	 * seconds to finish.
	 */
	private <T extends Activity> T finished(Class<T> screen, Intent it) throws Exception {
		T activity = Robolectric.buildActivity(screen, it).setup().get();
		Hosts.until(activity::isFinishing);
		return activity;
	}

	/** The download recorded last, as its name and path. */
	private String[] recorded() {
		DBAdapter db = new DBAdapter(app).open();
		Cursor c = db.getAllDownloads();
		// moveToLast picks the newest row; column 1 holds the name and column 2 the path.
		assertTrue(c.moveToLast());
		String[] row = {c.getString(1), c.getString(2)};
		db.close();
		return row;
	}

	private void assertRingtone(File file) {
		String ringtone = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
		assertEquals(file.getAbsolutePath(), media.path(ringtone));
		assertEquals(app.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadLocalTriesTheMirrorsThenDownloadsRecordsAndPlays() throws Exception {
		// Only the mirror answers, so the file is found only after the first host's 404; the
		// song's folder and file name are kept under the mirror's path.
		Hosts.serve("http://mirror-uk.example/musicsingles/uk/My%20Song.mp3", MUSIC);
		finished(DownloadLocal.class, song("http://dl.dropbox.com/u/1000003/uk/My%20Song.mp3", "My Song.mp3"));
		File file = new File(dir, "My Song.mp3");
		assertArrayEquals(MUSIC, Files.readAllBytes(file.toPath()));
		// The recorded name drops the .mp3 of the file name.
		assertArrayEquals(new String[] {"My Song", file.getAbsolutePath()}, recorded());
		Intent play = started.getNextStartedService();
		assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), play.getStringExtra(""));
	}

	@Test
	public void downloadsEndWithAToastWhenNoHostAnswersOrTheFileIsThere() throws Exception {
		// The second host has no mirrors that the screens know.
		for (String url : new String[] {"http://dl.dropbox.com/u/1000002/music/Gone.mp3", "http://mirror-us.example/music/Gone.mp3"})
			for (Class<? extends Activity> screen : new Class[] {DownloadLocal.class, Download.class}) {
				// Nothing is served, so every host answers 404 and each screen ends with the
				// traffic toast and no file.
				finished(screen, song(url, "Gone.mp3"));
				assertEquals("Sorry too much traffic at the moment. Please try again later.", ShadowToast.getTextOfLatestToast());
				assertFalse(new File(dir, "Gone.mp3").exists());
			}
		dir.mkdirs();
		new File(dir, "Here.mp3").createNewFile();
		// A file already on the card ends DownloadLocal with a toast of its own.
		finished(DownloadLocal.class, song("http://dl.dropbox.com/u/1000001/music/Here.mp3", "Here.mp3"));
		assertEquals("File Already exists!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadThatFailsIsNeitherRecordedNorPlayed() throws Exception {
		Hosts.serve("http://dl.dropbox.com/u/1000001/music/Live/Song.mp3", MUSIC);
		for (Class<? extends Activity> screen : new Class[] {DownloadLocal.class, Download.class}) {
			// The song's folder is not on the card, so its file can't be written.
			finished(screen, song("http://dl.dropbox.com/u/1000001/music/Live/Song.mp3", "Live/Song.mp3"));
			// The host answers, so the toast is the write-failure one rather than the traffic one.
			assertEquals("Sorry, the download failed. Please try again later.", ShadowToast.getTextOfLatestToast());
		}
		DBAdapter db = new DBAdapter(app).open();
		Cursor rows = db.getAllDownloads();
		assertEquals(0, rows.getCount());
		rows.close();
		db.close();
		assertEquals(null, started.getNextStartedService());
	}

	@Test
	public void downloadForARingtoneRecordsThenSetsTheDefaultRingtone() throws Exception {
		// The file is served under a different folder id than the intent names, so the bytes can
		// only come from the other folder that Download tries.
		Hosts.serve("http://dl.dropbox.com/u/1000002/music/Ring.mp3", MUSIC);
		Download screen = Robolectric.buildActivity(Download.class, song("http://dl.dropbox.com/u/1000001/music/Ring.mp3", "Ring.mp3")).setup().get();
		// The ProgressDialog gives way to the choice dialog once the download ends.
		Hosts.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		File file = new File(dir, "Ring.mp3");
		assertArrayEquals(MUSIC, Files.readAllBytes(file.toPath()));
		assertArrayEquals(new String[] {"Ring", file.getAbsolutePath()}, recorded());
		// The negative button makes the file the default ringtone; the positive one opens the
		// editor, as the next test shows.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertRingtone(file);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void downloadOfAFileThatIsThereOpensTheEditor() throws Exception {
		dir.mkdirs();
		File file = new File(dir, "Ring.mp3");
		file.createNewFile();
		Download screen = Robolectric.buildActivity(Download.class, song("http://dl.dropbox.com/u/1000001/music/Ring.mp3", "Ring.mp3")).setup().get();
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent edit = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(file.getAbsolutePath(), edit.getDataString());
		assertEquals("com.midelor.hitbox.ringedit.RingdroidEditActivity", edit.getComponent().getClassName());
		// The default is true, so the false must have been put by Download.
		assertFalse(edit.getBooleanExtra("was_get_content_intent", true));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void downloadsListPlaysSetsRingtonesAndDeletes() throws Exception {
		dir.mkdirs();
		DBAdapter db = new DBAdapter(app).open();
		for (String name : new String[] {"One", "Two"}) {
			new File(dir, name + ".mp3").createNewFile();
			db.insertDownload(name, new File(dir, name + ".mp3").getAbsolutePath());
		}
		db.close();
		// Rows are inserted before the screen is built, so its first query sees both.
		DownloadList screen = Robolectric.buildActivity(DownloadList.class).setup().get();
		assertEquals("One,Two", rows(screen));

		shadowOf(screen.getListView()).performItemClick(1);
		Intent play = started.getNextStartedService();
		assertEquals(new File(dir, "Two.mp3").getAbsolutePath(), play.getStringExtra(""));
		// The tapped position is passed along as pos.
		assertEquals(1, play.getIntExtra("pos", -1));

		// Menu.FIRST + 1 is the ringtone item, here for row 0, which is One.
		screen.onContextItemSelected(rowItem(Menu.FIRST + 1, screen, 0));
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertRingtone(new File(dir, "One.mp3"));
		// The media store holds One already and gives no row for it again.
		screen.onContextItemSelected(rowItem(Menu.FIRST + 1, screen, 0));
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Sorry, the ringtone could not be set.", ShadowToast.getTextOfLatestToast());
		assertEquals(new File(dir, "One.mp3").getAbsolutePath(), media.path(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE)));
		screen.onContextItemSelected(rowItem(Menu.FIRST + 1, screen, 0));
		// The same item's positive button opens the editor on One.
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent edit = started.getNextStartedActivity();
		assertEquals(new File(dir, "One.mp3").getAbsolutePath(), edit.getDataString());
		assertEquals("com.midelor.hitbox.ringedit.RingdroidEditActivity", edit.getComponent().getClassName());

		// Menu.FIRST + 2 deletes both the file and its row.
		screen.onContextItemSelected(rowItem(Menu.FIRST + 2, screen, 0));
		assertFalse(new File(dir, "One.mp3").exists());
		assertEquals("Two", rows(screen));
	}
}
