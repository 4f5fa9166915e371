/*
 * Relays phone call state to the rest of the app as custom broadcasts, as long as the
 * "closeplayeroncall" preference is on. The system's phone-state intent arrives in onReceive,
 * which maps ringing and off-hook to ACTIONCALL and idle to ACTIONIDLE, then sends the mapped
 * action through one of the two helper methods.
 */
package com.midelor.hitbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallReceiver extends BroadcastReceiver {
	
	/**
	 * A receiver registered for ACTIONCALL learns that a call is ringing or in progress, and one
	 * registered for ACTIONIDLE learns that the line is free again.
	 */
	public static final String ACTIONCALL = "call.on.intent.filter";
	public static final String ACTIONIDLE = "call.idle.intent.filter";

	  @Override
	  public void onReceive(Context context, Intent intent) {
		  
		  	final SharedPreferences pa = PreferenceManager.getDefaultSharedPreferences(context);
		    // Defaults to true, so calls are relayed until the user turns the setting off.
		    boolean closep = pa.getBoolean("closeplayeroncall", true);
		  
		  	if (closep) {
	    	
		   if ( intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE") ) {
	          // Ringing and off-hook both send ACTIONCALL, so an answered incoming call produces
	          // two ACTIONCALL broadcasts (ring, then answer) before one ACTIONIDLE.
	          if ( intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING )) {
	        	  broadCastCall(context);       	 
	          }else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK )) {
	        	  broadCastCall(context);
	          }else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE )) {
	        	  broadCastIdle(context);
	          }  
	        } 
		   
		}
	  }
	  
	  private void broadCastCall( Context context ) {
		    // The relayed intent carries only the action and no extras, so listeners cannot tell
		    // ringing from off-hook.
		    Intent intent  = new Intent() ;
		    intent.setAction(ACTIONCALL) ;
		    context.sendBroadcast(intent);
		    
		    Log.v("Call Broadcast", "Is off ;D");
		  }

	  private void broadCastIdle( Context context ) {
		    Intent intent  = new Intent() ;
		    intent.setAction(ACTIONIDLE) ;
		    context.sendBroadcast(intent);
		    
		    Log.v("Call Idle Broadcast", "Is off ;D");
		  }
}
