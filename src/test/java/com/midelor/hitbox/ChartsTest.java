/*
 * Robolectric tests that open each chart screen from main and drive the customclient of the US
 * chart's WebView. link hands a URL straight to shouldOverrideUrlLoading, as the page would, and
 * the dialog it opens is then pressed through MainTest.pressInDialog. Results are read from
 * toasts, from DBAdapter and from the started field's queues of started and stopped activities and
 * services. Storage reads as missing until a test mounts it through ShadowEnvironment, so the play
 * and ringtone tests check the missing case first.
 */
package com.midelor.hitbox;

import static com.midelor.hitbox.MainTest.press;
import static com.midelor.hitbox.MainTest.pressInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.webkit.WebView;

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

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

	/**
	 * Its last segment decodes to My Song.mp3, the NAME the screens are expected to send.
	 */
	private static final String SONG = "http://dl.dropbox.com/u/1000003/uk/My%20Song.mp3";
	/**
	 * Records intents in order; each getNext call takes one off its queue, so a null shows that
	 * nothing more was started.
	 */
	private final ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
	private final main home = Robolectric.buildActivity(main.class).setup().get();

	/**
	 * Takes the intent the last press started, checks that it targets chart and builds that screen
	 * from it.
	 */
	private Activity open(Class<? extends Activity> chart) {
		Intent it = started.getNextStartedActivity();
		assertEquals(chart.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(chart, it).setup().get();
	}

	private static WebView web(Activity chart, int engine, String page) {
		WebView web = (WebView) chart.findViewById(engine);
		assertEquals("http://feeds.example/musicsingles/" + page, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient() instanceof customclient);
		return web;
	}

	/** Hands the link to the chart's own customclient, as its WebView would. */
	private WebView link(String url) {
		press(home, "US Charts");
		WebView web = web(open(topfiftyusa.class), R.id.web_enginetopus, "usatop.html");
		// True means the client handled the link itself instead of letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		return web;
	}

	private static File downloads() {
		File dir = new File(Environment.getExternalStorageDirectory(), "MusicSingles/downloads");
		// Created so a test can put a song where the screens look for it.
		dir.mkdirs();
		return dir;
	}

	@Test
	public void eachChartScreenOpensFromMainAndLoadsItsPage() {
		press(home, "US Charts");
		web(open(topfiftyusa.class), R.id.web_enginetopus, "usatop.html");
		press(home, "UK Charts");
		web(open(topfiftyuk.class), R.id.web_enginetopuk, "uktop.html");
		press(home, "Your Charts");
		// Your Charts opens a dialog, and each of its buttons leads to one of the two voting
		// screens.
		pressInDialog(R.id.androidcharts);
		web(open(vote.class), R.id.web_enginevote, "androidtop.html");
		press(home, "Your Charts");
		pressInDialog(R.id.vote);
		web(open(votecharts.class), R.id.web_enginevote, "vote.html");
	}

	@Test
	public void playNeedsTheCardThenPlaysTheLocalFileOrDownloadsIt() throws Exception {
		link(SONG);
		pressInDialog(R.id.play);
		assertEquals("SD Card Not Installed or Busy.", ShadowToast.getTextOfLatestToast());
		assertNull(started.getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pressInDialog(R.id.play);
		Intent download = started.getNextStartedActivity();
		assertEquals(DownloadLocal.class.getName(), download.getComponent().getClassName());
		assertEquals(SONG, download.getStringExtra("URL"));
		assertEquals("My Song.mp3", download.getStringExtra("NAME"));

		// With the file on the card, play starts PlayerService on its path instead of a download.
		File song = new File(downloads(), "My Song.mp3");
		song.createNewFile();
		link(SONG);
		pressInDialog(R.id.play);
		Intent play = started.getNextStartedService();
		assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
		assertEquals(song.getAbsolutePath(), play.getStringExtra(""));
		// The default 0 differs from -1, so the extra must really be set.
		assertEquals(-1, play.getIntExtra("pos", 0));
	}

	@Test
	public void ringtoneNeedsTheCardThenStartsDownload() {
		link(SONG);
		pressInDialog(R.id.ringtone);
		assertEquals("SD Card Not Installed or Busy.", ShadowToast.getTextOfLatestToast());
		assertNull(started.getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pressInDialog(R.id.ringtone);
		Intent it = started.getNextStartedActivity();
		assertEquals(Download.class.getName(), it.getComponent().getClassName());
		assertEquals(SONG, it.getStringExtra("URL"));
		assertEquals("My Song.mp3", it.getStringExtra("NAME"));
	}

	@Test
	public void aNameThatClimbsOutOfTheDownloadsClosesTheDialog() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int button : new int[] {R.id.play, R.id.ringtone}) {
			// The decoded name walks two folders up. For either button the dialog closes with no
			// activity or service started, and each round opens a new link.
			link("http://dl.dropbox.com/u/1000001/music/../../evil.mp3");
			Dialog dialog = ShadowDialog.getLatestDialog();
			pressInDialog(button);
			assertFalse(dialog.isShowing());
			assertNull(started.getNextStartedActivity());
			assertNull(started.getNextStartedService());
		}
	}

	@Test
	public void saveAndAddStoreFavourites() {
		link(SONG);
		pressInDialog(R.id.save);
		assertEquals("Successfully Saved!", ShadowToast.getTextOfLatestToast());
		String clip = "http://dl.dropbox.com/u/1000005/videoclips/My%20Clip.mp4";
		link(clip);
		pressInDialog(R.id.addf);
		assertEquals("Added to Favorites!", ShadowToast.getTextOfLatestToast());

		DBAdapter db = new DBAdapter(home).open();
		Cursor music = db.getAllFavs();
		assertTrue(music.moveToFirst());
		// Column 1 holds the name without its extension and column 2 the URL as given.
		assertEquals("My Song", music.getString(1));
		assertEquals(SONG, music.getString(2));
		Cursor videos = db.getAllVideos();
		assertTrue(videos.moveToFirst());
		assertEquals("My Clip", videos.getString(1));
		assertEquals(clip, videos.getString(2));
		db.close();
	}

	@Test
	public void watchStopsThePlayerAndOpensAChooser() {
		String clip = "http://dl.dropbox.com/u/1000005/videoclips/My%20Clip.mp4";
		link(clip);
		pressInDialog(R.id.watch);
		assertWatched(started, clip);
	}

	/** The player was stopped and the clip handed to a chooser of players. */
	static void assertWatched(ShadowApplication started, String clip) {
		assertEquals(PlayerService.class.getName(), started.getNextStoppedService().getComponent().getClassName());
		Intent chooser = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the view intent under EXTRA_INTENT.
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(clip, view.getDataString());
		assertEquals("video/mp4", view.getType());
	}

	@Test
	public void amazonLinksOpenOutsideAndOtherLinksStayInThePage() {
		// A link to another site returns true and is opened outside the app with its URL.
		WebView web = link("http://www.amazon.com/dp/B000");
		assertEquals("http://www.amazon.com/dp/B000", started.getNextStartedActivity().getDataString());
		// A page of the app's own feed host returns false, so the WebView loads it in place.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://feeds.example/musicsingles/uktop.html"));
	}

	@Test
	public void aProgressDialogShowsWhileAPageLoads() {
		press(home, "US Charts");
		WebView web = (WebView) open(topfiftyusa.class).findViewById(R.id.web_enginetopus);
		// Loading a resource shows a ProgressDialog, which onPageFinished then dismisses.
		shadowOf(web).getWebViewClient().onLoadResource(web, "http://feeds.example/musicsingles/usatop.html");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://feeds.example/musicsingles/usatop.html");
		assertFalse(progress.isShowing());
	}
}
