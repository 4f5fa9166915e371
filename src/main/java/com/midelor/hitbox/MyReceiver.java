/*
 * Forwards the text in a received broadcast's "Data" extra to RssActivity, starting it in its own
 * task, or reusing the instance already on top, with that text in its extras bundle.
 */
package com.midelor.hitbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.midelor.hitbox.rssreader.RssActivity;

public class MyReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	String msg = intent.getStringExtra("Data");
        Log.d("Myreceiver", "Received "+msg);
    	
    	Intent it = new Intent(context, RssActivity.class);
    	Bundle bundle = new Bundle();
		bundle.putString("", msg);
    	it.putExtras(bundle);
    	
    	// A receiver's context is not an activity, so Android requires the new-task flag to start
    	// an activity from here.
    	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(it);
	}

}
