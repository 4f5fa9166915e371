/*
 * Robolectric tests for the music and video favourite lists and for the social links on the three
 * list screens. Rows are put in through a DBAdapter opened for each test before the screen is
 * built. rows reads back what the list shows, and rowItem fakes the context-menu pick of a row;
 * DownloadsTest uses both helpers too.
 */
package com.midelor.hitbox;

import static com.midelor.hitbox.MainTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	private static final String SONG = "http://dl.dropbox.com/u/1000001/music/My%20Song.mp3";
	private static final String CLIP = "http://dl.dropbox.com/u/1000005/videoclips/Clip.mp4";
	private final ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
	/**
	 * Opened on the same application the screens run in, so they see the rows inserted here.
	 */
	private final DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();

	/** The context menu's item for the list's row at position, as the list hands it over. */
	static MenuItem rowItem(int id, ListActivity screen, int position) {
		// The adapter's item id, which is the row id a real long press would carry.
		long rowId = screen.getListAdapter().getItemId(position);
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// The target view is left null; Favorites reads only the id.
				return new AdapterContextMenuInfo(null, position, rowId);
			}
		};
	}

	/** The words that the list's rows show. */
	static String rows(ListActivity screen) {
		ListView list = screen.getListView();
		// Builds the child views, so getChildAt has rows to return.
		shadowOf(list).populateItems();
		StringBuilder words = new StringBuilder();
		// Each row's label is joined to the previous one with a comma, so no rows give no words.
		for (int i = 0; i < list.getChildCount(); i++)
			words.append(i > 0 ? "," : "").append(((TextView) list.getChildAt(i).findViewById(R.id.label)).getText());
		return words.toString();
	}

	@Test
	public void listScreensLinkToTheDevelopersPages() {
		// Expected page names, in the same order as screens.
		String[] pages = {"exampledeveloper", "exampledeveloper", "sampledev"};
		Class<?>[] screens = {Favslist.class, Favorites.class, DownloadList.class};
		for (int i = 0; i < screens.length; i++) {
			ListActivity screen = (ListActivity) Robolectric.buildActivity(screens[i].asSubclass(ListActivity.class)).setup().get();
			press(screen, "Facebook");
			assertEquals("http://www.facebook.com/" + pages[i], started.getNextStartedActivity().getDataString());
			press(screen, "Twitter");
			assertEquals("http://www.twitter.com/" + pages[i], started.getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void musicFavouritesDownloadOnTapAndDelete() throws Exception {
		// Each name goes into the song URL with its spaces as %20, so My Song gives My%20Song
		// again.
		for (String name : new String[] {"My Song", "Other", "Third", "Fourth"})
			db.insertfav(name, SONG.replace("My%20Song", name.replace(" ", "%20")));
		Favslist screen = Robolectric.buildActivity(Favslist.class).setup().get();
		assertEquals("My Song,Other,Third,Fourth", rows(screen));

		// Without a card the tap shows a toast, starts nothing and keeps the row.
		shadowOf(screen.getListView()).performItemClick(0);
		assertEquals("SD Card Not Installed or Busy.", ShadowToast.getTextOfLatestToast());
		assertNull(started.getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(screen.getListView()).performItemClick(0);
		Intent it = started.getNextStartedActivity();
		assertEquals(DownloadLocal.class.getName(), it.getComponent().getClassName());
		assertEquals(SONG, it.getStringExtra("URL"));
		assertEquals("My Song.mp3", it.getStringExtra("NAME"));
		// A tap that starts the download also takes the row off the list.
		assertEquals("Other,Third,Fourth", rows(screen));

		File dir = new File(Environment.getExternalStorageDirectory(), "MusicSingles/downloads");
		dir.mkdirs();
		new File(dir, "Other.mp3").createNewFile();
		shadowOf(screen.getListView()).performItemClick(0);
		// A file already on the card gives a toast instead, but the row still goes.
		assertEquals("File Already Exists!", ShadowToast.getTextOfLatestToast());
		assertNull(started.getNextStartedActivity());
		assertEquals("Third,Fourth", rows(screen));

		// Row 1 is now Fourth, so Third is left.
		screen.onContextItemSelected(rowItem(Menu.FIRST + 1, screen, 1));
		assertEquals("Third", rows(screen));
		shadowOf(screen).clickMenuItem(R.id.deleteall);
		assertEquals("", rows(screen));
	}

	@Test
	public void videoFavouritesOpenOnTapAndDelete() {
		// replace is case-sensitive, so only the file name changes and videoclips keeps its
		// lower-case clips.
		for (String name : new String[] {"Clip", "Second", "Third"})
			db.insertVideo(name, CLIP.replace("Clip", name));
		Favorites screen = Robolectric.buildActivity(Favorites.class).setup().get();
		assertEquals("Clip,Second,Third", rows(screen));

		shadowOf(screen.getListView()).performItemClick(0);
		// Tapping a video favourite behaves like the Watch button in ChartsTest.
		ChartsTest.assertWatched(started, CLIP);

		screen.onContextItemSelected(rowItem(Menu.FIRST + 1, screen, 1));
		// Deleting row 1 removes Second.
		assertEquals("Clip,Third", rows(screen));
		shadowOf(screen).clickMenuItem(R.id.deleteall);
		assertEquals("", rows(screen));
	}
}
