/*
 * Opens the ringtone editor from three places (the Favourites dialog's ringtone list, the Download
 * screen's prompt and the download list's context menu) and checks what it saves. Songs are
 * written as runs of fixed-size frames built by frames(), and MediaStoreStandIn is installed as
 * the media store so the ringtone setting's URI can be traced back to a file path. editor() checks
 * the edit intent each entry point sends before building the editor on it, and times() finds the
 * editor's start and end fields.
 */
package com.midelor.hitbox;

import static com.midelor.hitbox.MainTest.answer;
import static com.midelor.hitbox.MainTest.press;
import static com.midelor.hitbox.MainTest.pressInDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.midelor.hitbox.ringedit.RingdroidEditActivity;
import com.midelor.hitbox.ringedit.RingdroidSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneEditorTest {

	/** An MPEG 1 layer III frame at 128 kbit/s and 44100 Hz: 417 bytes, 1152 samples long. */
	private static final int FRAME = 417;
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
	/**
	 * Installed per test instance, before mount runs, so each insert the editor makes lands in
	 * rows.
	 */
	private final MediaStoreStandIn media = MediaStoreStandIn.install();
	private File dir;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "MusicSingles/downloads");
		dir.mkdirs();
	}

	/** A few bytes that start no frame, then ten frames, each filled with its number. */
	private static byte[] frames(int from, int to, boolean junk) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only written when junk is set; frames(2, 7, false) is then exactly frames 2 to 6 as they
		// appear in frames(0, 10, true) after its five leading bytes.
		if (junk)
			out.write(new byte[] {'T', 'A', 'G', (byte) 0xFF, 0}, 0, 5);
		for (int i = from; i < to; i++) {
			byte[] frame = new byte[FRAME];
			// Each frame's body is its own number, so frames cut from different places differ byte
			// for byte; the header bytes then overwrite the first three.
			Arrays.fill(frame, (byte) i);
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			out.write(frame, 0, FRAME);
		}
		return out.toByteArray();
	}

	private static RingdroidEditActivity editor(Intent it, File song) {
		assertEquals(Intent.ACTION_EDIT, it.getAction());
		assertEquals(song.getAbsolutePath(), it.getDataString());
		assertEquals(RingdroidEditActivity.class.getName(), it.getComponent().getClassName());
		// The default of true makes a missing extra fail as well as a true one.
		assertFalse(it.getBooleanExtra("was_get_content_intent", true));
		return Robolectric.buildActivity(RingdroidEditActivity.class, it).setup().get();
	}

	/** The editor's fields, in the order it shows them: the start, then the end. */
	private static List<EditText> times(Activity editor) {
		List<EditText> times = new ArrayList<>();
		for (View view : editor.getWindow().getDecorView().getFocusables(View.FOCUS_FORWARD))
			if (view instanceof EditText)
				times.add((EditText) view);
		return times;
	}

	@Test
	public void ringtonesButtonListsTheSongsAndOneOpensTheEditor() throws Exception {
		File song = new File(dir, "One.mp3");
		Files.write(song.toPath(), frames(0, 10, false));
		// The jpg sits in the same folder, but the list holds one item: the mp3's file name.
		new File(dir, "cover.jpg").createNewFile();
		main home = Robolectric.buildActivity(main.class).setup().get();
		press(home, "Favourites");
		pressInDialog(R.id.ringtones);
		ListActivity list = Robolectric.buildActivity(RingdroidSelectActivity.class, started.getNextStartedActivity()).setup().get();
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("One.mp3", list.getListAdapter().getItem(0));
		shadowOf(list.getListView()).performItemClick(0);
		editor(started.getNextStartedActivity(), song);
	}

	@Test
	public void downloadsEditorSavesWholeFramesBetweenStartAndEndAsTheRingtone() throws Exception {
		File song = new File(dir, "Ring.mp3");
		Files.write(song.toPath(), frames(0, 10, true));
		// The positive answer on the prompt this screen shows starts the editor on the file
		// already in the folder.
		Robolectric.buildActivity(Download.class, new Intent().putExtra("NAME", "Ring.mp3").putExtra("URL", "http://dl.dropbox.com/u/1000001/music/Ring.mp3")).setup();
		answer(AlertDialog.BUTTON_POSITIVE);
		RingdroidEditActivity editor = editor(started.getNextStartedActivity(), song);
		List<EditText> times = times(editor);
		assertEquals("0", times.get(0).getText().toString());
		// The end field shows the whole song: ten frames of about 0.0261 s give 0.261 s, shown as
		// 0.26.
		assertEquals("0.26", times.get(1).getText().toString());

		// Frames last 0.0261 s: frames 2 to 6 lie between 0.05 s and 0.2 s.
		times.get(0).setText("0.05");
		times.get(1).setText("0.2");
		press(editor, "Save");
		File ringtone = new File(dir, "Ring ringtone.mp3");
		// The saved file holds frames 2 to 6 and none of the leading junk bytes: frame 1 starts
		// before 0.05 s and frame 7 ends after 0.2 s.
		assertArrayEquals(frames(2, 7, false), Files.readAllBytes(ringtone.toPath()));
		String uri = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
		assertEquals(ringtone.getAbsolutePath(), media.path(uri));
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void downloadsListOpensTheEditorOnItsFileAndRefreshesOnReturn() throws Exception {
		File song = new File(dir, "Two.mp3");
		Files.write(song.toPath(), frames(0, 10, false));
		DBAdapter db = new DBAdapter(app).open();
		// The song is inserted into the download table before the list screen is built.
		db.insertDownload("Two", song.getAbsolutePath());
		DownloadList screen = Robolectric.buildActivity(DownloadList.class).setup().get();
		// Menu.FIRST + 1 on row 0, confirmed by the positive answer, opens the editor for a
		// result.
		screen.onContextItemSelected(FavouritesTest.rowItem(Menu.FIRST + 1, screen, 0));
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent it = shadowOf(screen).getNextStartedActivityForResult().intent;
		editor(it, song);

		// A second row added while the editor is open appears after the result is delivered, in
		// insertion order.
		db.insertDownload("Two ringtone", new File(dir, "Two ringtone.mp3").getAbsolutePath());
		db.close();
		shadowOf(screen).receiveResult(it, Activity.RESULT_OK, null);
		assertEquals("Two,Two ringtone", FavouritesTest.rows(screen));
	}
}
