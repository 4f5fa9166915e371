/*
 * Plays songs through PlayerService under Robolectric's shadow media player and checks how the
 * service, its notification, the PlayerControl screen and phone-call broadcasts move between
 * songs, pause, resume and stop. Before each test two empty mp3 files are made in
 * MusicSingles/downloads on mounted external storage, each created player's shadow is appended to
 * players, and the static PlayerService.wasplaying is cleared. playing() then names the current
 * song from the newest player alone: it must be started and its data source must be that song's
 * path. Broadcasts are delivered by idling the main looper after sending them.
 */
package com.midelor.hitbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Players are appended from whatever thread creates them, which in the loading race is not the
	 * test thread, so the list must tolerate concurrent reads and writes.
	 */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
	private File[] songs;

	@Before
	public void songs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "MusicSingles/downloads");
		dir.mkdirs();
		new File(dir, "One.mp3").createNewFile();
		new File(dir, "Two.mp3").createNewFile();
		songs = dir.listFiles((folder, name) -> name.endsWith(".mp3"));
		// A shadow media player can only be prepared for a source it has media info for; each
		// source here gets 60000 ms of duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The static flag would otherwise carry one test's value into the next.
		PlayerService.wasplaying = false;
	}

	private ServiceController<PlayerService> play(File song) throws Exception {
		// The path travels under the empty-string extra key, alongside pos -1.
		Intent it = new Intent(app, PlayerService.class).putExtra("", song.getAbsolutePath()).putExtra("pos", -1);
		ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, it).create().startCommand(0, 1);
		// The condition handed to Hosts.until is that this song has become the one playing.
		Hosts.until(() -> song.equals(playing()));
		return service;
	}

	/** The song that the player plays now. */
	private File playing() {
		// Only the newest player counts: an older one is ignored even if still started, and with
		// no player yet the result is null.
		ShadowMediaPlayer last = players.isEmpty() ? null : players.get(players.size() - 1);
		for (File song : songs)
			if (last != null && last.getState() == State.STARTED && last.getDataSource().equals(DataSource.toDataSource(song.getAbsolutePath())))
				return song;
		return null;
	}

	private void broadcast(String action) {
		// sendBroadcast only queues the intent; idling the main looper delivers it before
		// returning.
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void call(String state) {
		// The call state travels as TelephonyManager.EXTRA_STATE, as in the system's phone-state
		// broadcast.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playsPostsItsNotificationAndRecordsItsState() throws Exception {
		ServiceController<PlayerService> service = play(songs[1]);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is the player's, and its content intent opens PlayerControl.
		Intent open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(PlayerControl.class.getName(), open.getComponent().getClassName());
		DBAdapter db = new DBAdapter(app).open();
		// Row 1 of the state table reads on while playing, and row 1 of the music table holds the
		// song's path.
		Cursor state = db.getState(1);
		assertEquals("on", state.getString(1));
		assertEquals(songs[1].getAbsolutePath(), db.getMusic(1).getString(1));

		// Destroying the service removes the notification and writes off to the same state row.
		service.destroy();
		assertEquals(0, shadowOf(nm).size());
		assertEquals("off", db.getState(1).getString(1));
		db.close();
	}

	@Test
	public void nextAndPrevMoveThroughTheSongsAndTheEndClosesThePlayer() throws Exception {
		ServiceController<PlayerService> service = play(songs[0]);
		PlayerControl control = Robolectric.buildActivity(PlayerControl.class).setup().get();
		// A next broadcast right after the control screen opens leaves the first song playing,
		// while the screen's next button below does move on.
		broadcast(PlayerControl.ACTIONNEXT);
		assertEquals(songs[0], playing());
		control.findViewById(R.id.nextbt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(songs[1], playing());
		control.findViewById(R.id.prevbt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(songs[0], playing());
		// Two more nexts from the first of two songs run past the end; with playlistop left at its
		// default, the toast shows, the service stops itself and the control screen finishes.
		broadcast(PlayerControl.ACTIONNEXT);
		broadcast(PlayerControl.ACTIONNEXT);
		assertEquals("Your PlayList is Over! Closing the Player...", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(control.isFinishing());
	}

	@Test
	public void startOverPlaysTheFirstSongAgainAtTheEnd() throws Exception {
		// startoverp makes running past the end play the first song again instead of closing the
		// player.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("playlistop", "startoverp").commit();
		ServiceController<PlayerService> service = play(songs[1]);
		broadcast(PlayerControl.ACTIONNEXT);
		broadcast(PlayerControl.ACTIONNEXT);
		// Two nexts from the second song still leave it playing; the third starts the first song,
		// and the service keeps running.
		assertEquals(songs[1], playing());
		broadcast(PlayerControl.ACTIONNEXT);
		assertEquals(songs[0], playing());
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void withNoSongInTheFolderPrevAndStartOverLeaveTheSongPlaying() throws Exception {
		// With both folder songs deleted, the only song lies outside the folder; songs is replaced
		// so playing() can still recognise it.
		for (File song : songs)
			song.delete();
		File elsewhere = new File(Environment.getExternalStorageDirectory(), "Solo.mp3");
		elsewhere.createNewFile();
		songs = new File[] {elsewhere};
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("playlistop", "startoverp").commit();
		play(elsewhere);
		// Neither prev nor a wrapping next finds another song, so the lone song keeps playing.
		broadcast(PlayerControl.ACTIONPREV);
		broadcast(PlayerControl.ACTIONNEXT);
		assertEquals(elsewhere, playing());
	}

	@Test
	public void aStartWithoutASongPlaysNothing() throws Exception {
		// Started with no extras, so there is no song path.
		ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create().startCommand(0, 1);
		// As the system restarts a killed sticky service.
		service.get().onStartCommand(null, 0, 2);
		// Neither start made a media player.
		assertTrue(players.isEmpty());
	}

	@Test
	public void aNextWhileTheFirstSongLoadsLeavesOnePlayer() throws Exception {
		CountDownLatch loading = new CountDownLatch(1);
		CountDownLatch go = new CountDownLatch(1);
		// Replaces the setup listener: creating the first player signals loading and then blocks
		// until go is released, holding the service mid-load.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(shadow);
			if (players.size() == 1) {
				loading.countDown();
				try {
					go.await();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		});
		Intent it = new Intent(app, PlayerService.class).putExtra("", songs[0].getAbsolutePath()).putExtra("pos", -1);
		Robolectric.buildService(PlayerService.class, it).create().startCommand(0, 1);
		// The test thread gets past this while the first player's creation is still blocked on go,
		// so that player is being made on another thread.
		loading.await();
		// The tap's broadcast, on a thread of its own, while the first player is being made.
		Intent next = new Intent(PlayerControl.ACTIONNEXT);
		// The app's first receiver for ACTIONNEXT is called directly, so it runs on the tap thread
		// rather than the main looper.
		BroadcastReceiver receiver = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(next).get(0);
		Thread tap = new Thread(() -> receiver.onReceive(app, next));
		tap.start();
		// Polls every 10 ms until the tap is blocked waiting for a monitor or has already
		// finished.
		while (tap.isAlive() && tap.getState() != Thread.State.BLOCKED)
			Thread.sleep(10);
		// Releasing go lets the first load finish and the blocked tap continue.
		go.countDown();
		tap.join();
		// Exactly two players: the first released to END, the second started.
		assertEquals(2, players.size());
		assertEquals(State.END, players.get(0).getState());
		assertEquals(State.STARTED, players.get(1).getState());
	}

	@Test
	public void controlPausesResumesAndCloses() throws Exception {
		play(songs[0]);
		PlayerControl control = Robolectric.buildActivity(PlayerControl.class).setup().get();
		ImageButton button = (ImageButton) control.findViewById(R.id.pausebt);
		// The button shows the pause icon while playing and the play icon once pressed, as the
		// resource ids its drawables were made from show.
		assertEquals(R.drawable.pause, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.play, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals(State.PAUSED, players.get(players.size() - 1).getState());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.pause, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals(songs[0], playing());

		// The Close player control stops PlayerService and finishes the screen.
		MainTest.press(control, "Close player");
		assertEquals(PlayerService.class.getName(), shadowOf(control).getNextStoppedService().getComponent().getClassName());
		assertTrue(control.isFinishing());
	}

	@Test
	public void callsPauseAndIdleResumesWhenTheSettingIsOn() throws Exception {
		play(songs[0]);
		// Both a ringing and an answered call pause the song, and going idle resumes it.
		for (String state : new String[] {TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
			call(state);
			assertEquals(State.PAUSED, players.get(players.size() - 1).getState());
			call(TelephonyManager.EXTRA_STATE_IDLE);
			assertEquals(songs[0], playing());
		}
		// With closeplayeroncall off, a ringing call leaves the song playing.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("closeplayeroncall", false).commit();
		call(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(songs[0], playing());
	}
}
