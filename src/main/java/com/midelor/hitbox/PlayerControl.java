/*
 * Button screen for the player that never touches MediaPlayer itself: each control sends a
 * broadcast that PlayerService handles. On creation it reads the static PlayerService.wasplaying
 * to choose the play or pause icon and to decide whether next and prev can be tapped. It closes
 * itself when the service broadcasts the close-all action at the end of a playlist.
 */
package com.midelor.hitbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class PlayerControl extends Activity {
	
	ImageButton bt;
	ImageButton nextbt;
	ImageButton prevbt;
	public static final String ACTIONPAUSE = "player.pause.intent.filter";
	public static final String ACTIONPLAY = "player.play.intent.filter";
	public static final String ACTIONNEXT = "player.next.intent.filter";
	public static final String ACTIONPREV = "player.prev.intent.filter";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.playerc);
	    bt = (ImageButton)findViewById(R.id.pausebt);
	    nextbt = (ImageButton)findViewById(R.id.nextbt);
	    prevbt = (ImageButton)findViewById(R.id.prevbt);
	    // wasplaying is true only while the service has paused the player, so false means sound is
	    // playing: show the pause icon and allow skipping.
	    if(PlayerService.wasplaying == false){
	    	bt.setImageResource(R.drawable.pause);
	    	nextbt.setClickable(true);
	    	prevbt.setClickable(true);
	    }else if(PlayerService.wasplaying == true){
	    	bt.setImageResource(R.drawable.play);
	    	nextbt.setClickable(false);
	    	prevbt.setClickable(false);
	    }
	    IntentFilter filter = new IntentFilter("player.closeall.intent.filter");
	    // Registered for this activity's lifetime; the matching unregister is in onDestroy, and
	    // skipping it would leak the receiver.
	    this.registerReceiver(receiver, filter);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopall();
		}
	};
	
	/**
	 * Called when PlayerService broadcasts the close-all action, which happens after the service
	 * stops itself at the end of the playlist.
	 */
	public void stopall(){
		finish();
	}
	public void next(View view){
		broadCastNext();
		
	}
	public void prev(View view){
		broadCastPrev();
	}
	public void pause(View view){
		// The icon and clickability change at once, before the service reacts; the next tap reads
		// wasplaying again, which the service updates only after it handles this broadcast.
		if(PlayerService.wasplaying == false){
	    	bt.setImageResource(R.drawable.play);
	    	nextbt.setClickable(false);
	    	prevbt.setClickable(false);
			broadCastPause();
		}else if(PlayerService.wasplaying == true){
			bt.setImageResource(R.drawable.pause);
			nextbt.setClickable(true);
			prevbt.setClickable(true);
			broadCastPlay();
		}
	}
	/**
	 * Stopping the service runs its onDestroy, which releases the player, cancels the notification
	 * and records the "off" state.
	 */
	public void closep(View view){
		Intent disable = new Intent(PlayerControl.this, PlayerService.class);
		stopService(disable);
		finish();
	}
	/**
	 * Only leaves the screen; playback keeps running, and the notification can reopen this screen.
	 */
	public void minimize(View view){
		finish();
	}
	private void broadCastPause() {
	    Intent intent = new Intent();
	    intent.setAction(ACTIONPAUSE);
	    sendBroadcast(intent);
	}
	private void broadCastPlay() {
	    Intent intent = new Intent();
	    intent.setAction(ACTIONPLAY);
	    sendBroadcast(intent);
	}
	private void broadCastNext() {
	    Intent intent = new Intent();
	    intent.setAction(ACTIONNEXT);
	    sendBroadcast(intent);
	}
	private void broadCastPrev() {
	    Intent intent = new Intent();
	    intent.setAction(ACTIONPREV);
	    sendBroadcast(intent);
	}
}
