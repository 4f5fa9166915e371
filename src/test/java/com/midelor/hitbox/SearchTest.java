/*
 * Searches through main's dialog and checks RssActivity's list, filled from a feed that Hosts
 * serves for the query's URL, and the chart page's route into the same search. Hosts is reset
 * before each test so only what that test serves is there.
 */
package com.midelor.hitbox;

import static com.midelor.hitbox.MainTest.press;
import static com.midelor.hitbox.MainTest.pressInDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midelor.hitbox.rssreader.RssActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Search</title>"
			+ "<link>http://feeds.example/</link>"
			+ "<item><title>First Song</title><link>http://videos.example/watch?v=1</link></item>"
			+ "<item><title>Second Song</title><link>http://videos.example/watch?v=2</link></item>"
			+ "</channel></rss>";
	private final ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
	private final main home = Robolectric.buildActivity(main.class).setup().get();

	@Before
	public void server() throws Exception {
		Hosts.reset();
	}

	private RssActivity results(Intent it) throws Exception {
		assertEquals(RssActivity.class.getName(), it.getComponent().getClassName());
		RssActivity screen = Robolectric.buildActivity(RssActivity.class, it).setup().get();
		// The condition handed to Hosts.until is that the screen's list adapter has been set.
		Hosts.until(() -> screen.getListAdapter() != null);
		return screen;
	}

	@Test
	public void searchListsTheFeedsItemsAndATapOpensOne() throws Exception {
		// The query two words is sent with its space encoded as a plus.
		Hosts.serve("http://feeds.example/musicsingles/search.rss?q=two+words", FEED);
		press(home, "Search");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.st)).setText("two words");
		pressInDialog(R.id.sb);
		RssActivity screen = results(started.getNextStartedActivity());

		ListView list = screen.getListView();
		// populateItems lays out the rows so getChildAt returns them.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("First Song", ((TextView) list.getChildAt(0).findViewById(R.id.job_text)).getText().toString());
		assertEquals("Second Song", ((TextView) list.getChildAt(1).findViewById(R.id.job_text)).getText().toString());
		// Tapping the second item opens its link with ACTION_VIEW.
		shadowOf(list).performItemClick(1);
		Intent open = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://videos.example/watch?v=2", open.getDataString());
	}

	@Test
	public void aFeedThatFailsLeavesTheListEmpty() throws Exception {
		// No feed is served after the reset, so the list ends up with zero items.
		Intent it = new Intent(home, RssActivity.class).putExtra("", "nothing here");
		assertEquals(0, results(it).getListAdapter().getCount());
	}

	@Test
	public void youtubeInAChartPageSearchesForTheSongsTitle() {
		press(home, "US Charts");
		Intent chart = started.getNextStartedActivity();
		WebView web = (WebView) Robolectric.buildActivity(topfiftyusa.class, chart).setup().get().findViewById(R.id.web_enginetopus);
		// Loading a song link inside the chart page is intercepted and opens a dialog, whose
		// YouTube button starts a search.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://dl.dropbox.com/u/1000002/music/My%20Song.mp3");
		pressInDialog(R.id.youtube);
		shadowOf(Looper.getMainLooper()).idle();
		Intent it = started.getNextStartedActivity();
		assertEquals(RssActivity.class.getName(), it.getComponent().getClassName());
		// The title comes from the link's file name: My%20Song.mp3 becomes My Song, decoded and
		// without the extension.
		assertEquals("My Song", it.getExtras().getString(""));
	}
}
