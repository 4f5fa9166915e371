/*
 * Plays an audio URL handed over at start, then moves by index through the .mp3 files in the
 * MusicSingles/downloads folder when a track ends or a next or prev broadcast arrives. While alive
 * it shows an ongoing notification that opens PlayerControl and stores an "on"/"off" state and the
 * last URL in row 1 through DBAdapter. Pause and resume come from broadcasts: the call actions as
 * well as the player actions sent by PlayerControl. The static player and wasplaying flag are
 * shared with PlayerControl, which reads wasplaying to draw its buttons.
 */
package com.midelor.hitbox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayerService extends Service{
	
	final int NOTIFICATION_ID = 1;
	private static MediaPlayer player;
	public static final String ACTIONCLOSE = "player.closeall.intent.filter";
	/**
	 * True only after pause() actually paused the player; resume() and track completion set it
	 * back to false.
	 */
	public static boolean wasplaying = false;
	/**
	 * File names, not paths, refilled on each start; nextSong and prevSong put the folder path in
	 * front.
	 */
	private List<String> songs = new ArrayList<String>();
	File directory = new File(Environment.getExternalStorageDirectory() + "/MusicSingles/downloads");	
	/**
	 * Index into songs of the current track; -1 means before the first, so nextSong's
	 * pre-increment lands on 0.
	 */
	int pos = -1;
	String urlfinal;
	@Override
	public void onCreate(){
		super.onCreate();

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        int icon = R.drawable.icon;
        CharSequence tickerText = "Top Music Singles Player";
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        Context context = getApplicationContext();
        CharSequence contentTitle = "Top Music Singles Player";
        CharSequence contentText = "Tap To Open Player Management";
        // Keeps the notification through a user's clear-all; onDestroy removes it with cancelAll.
        notification.flags = Notification.FLAG_NO_CLEAR;
        Intent notificationIntent = new Intent(this, PlayerControl.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, notification);
        
        // Marks the player as running in the database before any track is started.
        stateon();
        
        IntentFilter filter = new IntentFilter("call.on.intent.filter");
	    // Each of the six receivers registered here is unregistered in onDestroy.
	    this.registerReceiver(callReceiver, filter);
	    
	    //Call
	    IntentFilter filter2 = new IntentFilter("call.idle.intent.filter");
	    this.registerReceiver(idleReceiver, filter2);
	    
	    //Controles
	    IntentFilter filter3 = new IntentFilter("player.next.intent.filter");
	    this.registerReceiver(nextreceiver, filter3);
	    IntentFilter filter4 = new IntentFilter("player.pause.intent.filter");
	    this.registerReceiver(pausereceiver, filter4);
	    IntentFilter filter5 = new IntentFilter("player.play.intent.filter");
	    this.registerReceiver(playreceiver, filter5);
	    IntentFilter filter6 = new IntentFilter("player.prev.intent.filter");
	    this.registerReceiver(prevreceiver, filter6);
	}
	class Mp3Filter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			// The suffix check is case-sensitive, so a file ending in ".MP3" is left out.
			return (name.endsWith(".mp3"));
		}
	}
	/**
	 * Appends to songs without clearing it, which is why onStart clears the list first; the order
	 * is whatever listFiles returns.
	 */
	public void updateSongList() {
		String dic = directory.getAbsolutePath();
		File home = new File(dic);
		File[] files = home.listFiles(new Mp3Filter());
		// listFiles gives null when the folder is missing
		if (files != null && files.length > 0) {
			for (File file : files) {
				songs.add(file.getName());
			}
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public void pause(){
		// Sets the flag only when something was really playing, so resume() cannot start a player
		// that was never paused here.
		if(player != null && player.isPlaying()){
			player.pause();
			wasplaying = true;
		}
	}
	public void resume(){
		if(player != null && !player.isPlaying() && wasplaying){
			player.start();
			wasplaying = false;
		}
	}
	@Override
	public void onDestroy(){
		String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        if(player != null){
			player.release();
		}
		stateoff();
        mNotificationManager.cancelAll();
        
        this.unregisterReceiver(callReceiver);
        this.unregisterReceiver(idleReceiver);
        this.unregisterReceiver(nextreceiver);
        this.unregisterReceiver(pausereceiver);
        this.unregisterReceiver(playreceiver);
        this.unregisterReceiver(prevreceiver);
		super.onDestroy();
	}
	@Override
	public void onStart(Intent intent, int startId) {                          
	    super.onStart(intent, startId);     
	    // A restart after the system killed the service brings no intent, so nothing to play.
	    if (intent == null || intent.getExtras() == null) return;
	    Bundle bundle = intent.getExtras();                  
	    final String link = bundle.getString("");      
	    // getInt gives 0 when the extra is absent, so that playlist position is used.
	    pos = bundle.getInt("pos");
	    Log.d("player Service",""+pos);
	    songs.clear(); 
	    urlfinal = link;
	    // The URL is saved before playback begins, even if preparing it later fails.
	    updatemusic(link);
	    updateSongList();
	    // prepare() blocks until the source is ready, so the first track is loaded off the main
	    // thread.
	    new Thread(){ 
            public void run(){ 
            	playSong(link);
            	
            }
        }.start();
	}
	private BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			pause();
			Log.v("Player", "Paused by broadcast");
		}
	};
	private BroadcastReceiver idleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			resume();
			Log.v("Player", "Resumed by broadcast");
		}
	};
	private BroadcastReceiver nextreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			nextSong();
		}
	};
	private BroadcastReceiver pausereceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			pause();
		}
	};
	private BroadcastReceiver playreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			resume();
		}
	};
	private BroadcastReceiver prevreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			prevSong();
		}
	};
	/**
	 * Insert-or-update of the state row: inserts "on" when getState(1) returns no row, otherwise
	 * updates row 1.
	 */
	private void stateon(){
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor c = db.getState(1);
		if(!c.moveToFirst()){
			db.insertstate("on");
			db.close();
			c.close();
		}else if(c.moveToFirst()){
			db.updateState(1, "on");
			db.close();
			c.close();
		}
	}
	private void stateoff(){
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor c = db.getState(1);
		if(!c.moveToFirst()){
			db.insertstate("off");
			db.close();
			c.close();
		}else if(c.moveToFirst()){
			db.updateState(1, "off");
			db.close();
			c.close();
			}
	}
	private void playSong(String url){
		// The start's thread and the next and prev taps share the static player: one at a time.
		synchronized (PlayerService.class) {
		try{
			 // Only one player exists at a time: the old one is released before the next is made.
			 if(player != null ){
				 player.release();
			 }
			 player = new MediaPlayer();
			 // Set before start so the end of each track moves to the next one.
			 player.setOnCompletionListener(endSongListener);
             player.setDataSource(url);
             player.prepare();
			 player.start();
             
		} catch (IllegalArgumentException e) {
            e.printStackTrace();
		}catch (IllegalStateException e) {
            e.printStackTrace();
		}catch (IOException e) {
            e.printStackTrace();
		}
		}
	}
	/**
	 * Same insert-or-update pattern as stateon, applied to the stored URL in row 1.
	 */
	public void updatemusic(String urlfinal){
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor c = db.getMusic(1);
		if(!c.moveToFirst()){
			db.inserturl(urlfinal);
			db.close();
			c.close();
		}else if(c.moveToFirst()){
			db.updateMusic(1, urlfinal);
			db.close();
			c.close();
		}
	}
	private OnCompletionListener endSongListener = new OnCompletionListener(){  
 		@Override  
 		public void onCompletion(MediaPlayer player) { 
 			nextSong();
 			wasplaying = false;
 		}
 	};
	/**
	 * Example: 3 songs and pos 2 give ++pos = 3, which is past the end, so the playlist option
	 * decides. The default "closepf" resets pos to -1, stops the service and tells PlayerControl
	 * to close; "startoverp" replays index 0. Any other value plays nothing and leaves pos at 3.
	 */
	private void nextSong() {
		SharedPreferences prefs = 
		        PreferenceManager.getDefaultSharedPreferences(this);
		String playlist = prefs.getString("playlistop", "closepf");
		String dic = directory.getAbsolutePath()+"/";
	    if (++pos >= songs.size() ) {
	    	if(playlist.matches("closepf")){
	    	pos = - 1;
	    	Toast.makeText(getBaseContext(), 
					"Your PlayList is Over! Closing the Player...",
					Toast.LENGTH_LONG).show();
	    	stopSelf();
	    	// The close-all action is what PlayerControl registered for, so its screen finishes
	    	// too.
	    	broadCastCloseAll();
	    	}else if(playlist.matches("startoverp") && !songs.isEmpty()){
	    		pos = 0;
	    		playSong(dic+songs.get(0));
	    	}
	    	
	    } else {
	    	playSong(dic+songs.get(pos));
	    	Log.d("Next Song", dic+songs.get(pos));
	    }
	}
	private void prevSong() {
		String dic = directory.getAbsolutePath()+"/";
		// No song in the downloads folder: nothing to go back to.
		if (songs.isEmpty()) return;
	    // && binds tighter than ||; with a non-empty list the reset is reached when the decrement
	    // gives -1 or -2. Example: pos 0 becomes -1 and plays index 0; pos 2 becomes 1 and plays
	    // index 1.
	    if (--pos >= songs.size() && pos == 0 || pos == -1 || pos == -2) {
	    	pos = 0;
	        playSong(dic+songs.get(0));
	    } else {
	        playSong(dic+songs.get(pos));
	        Log.d("prev Song", dic+songs.get(pos));
	    }
	}
	/**
	 * Sent after stopSelf so any open PlayerControl finishes with the service.
	 */
	private void broadCastCloseAll() {
	    Intent intent = new Intent();
	    intent.setAction(ACTIONCLOSE);
	    sendBroadcast(intent);
	}
}
