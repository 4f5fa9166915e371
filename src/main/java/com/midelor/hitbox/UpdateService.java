/*
 * Refreshes a home-screen widget with text downloaded over HTTP, from a started Android service.
 * onCreate schedules a Timer task that runs at once and then at an interval read from the default
 * shared preferences. Each run builds RemoteViews and sets a tap to open the splash activity. Only
 * while a network is connected does it download three feeds and push them to the widget provider's
 * instances. onDestroy cancels the timer, and failed or non-200 downloads yield an empty string.
 */
package com.midelor.hitbox;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends Service {

	public static String ACTION_WIDGET_CONFIGURE = "Top Music Singles";
	
	private Timer timer = new Timer();

	@Override
	public void onCreate() {
		startService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		shutdownService();
		stopSelf();
	}

	private void startService() {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference holds a millisecond count as text, so the default 43200000 is 12 hours. A
		// non-numeric value makes parseLong throw, and a zero or negative one makes
		// scheduleAtFixedRate throw.
		String rate = prefs.getString("widgetref", "43200000");
		long updateInterval = Long.parseLong(rate.trim());
		
		// The task runs on the Timer's own background thread, which keeps the blocking downloads
		// off the main thread. A delay of 0 means the first refresh happens as soon as the service
		// is created.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				updateWidget();
			}
		}, 0, updateInterval);
		
	}

	private void shutdownService() {
		// After cancel this Timer cannot schedule again, so a fresh timer is needed if start is
		// ever called again.
		if (timer != null)
			timer.cancel();
	}

	private void updateWidget() {
		
		AppWidgetManager mgr = AppWidgetManager.getInstance(this);
		
		RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget);
		
		Intent configIntent = new Intent(this, splash.class);
		configIntent.setAction(ACTION_WIDGET_CONFIGURE);
		PendingIntent configPendingIntent = PendingIntent.getActivity(this, 0, configIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.playms, configPendingIntent);

		ComponentName thisWidget = new ComponentName(this, widget.class);

		 // With no connection updateAppWidget is never called, so the widget keeps its old text
		 // and the click intent set above is not applied either.
		 if (isNetworkAvailable()){
			
		  // Fetch the three chart feeds and show them in the widget
		  String str = DownloadText("http://feeds.example/musicsingles/usatop.rss");
		  String str2 = DownloadText("http://feeds.example/musicsingles/uktop.rss");
		  String str3 = DownloadText("http://feeds.example/musicsingles/androidtop.rss");
		  
		  // A feed that failed comes back as an empty string, which blanks its text view instead
		  // of keeping the old text.
		  remoteViews.setTextViewText(R.id.widget_textview, str);
		  remoteViews.setTextViewText(R.id.widget_textview2, str2);
		  remoteViews.setTextViewText(R.id.widget_textview3, str3);
		  
		  mgr.updateAppWidget(thisWidget, remoteViews);
		 }
		
		}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Only a connected network counts, so one that is still connecting keeps the last text.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	 }
	
	private InputStream OpenHttpConnection(String urlString) throws IOException {
	  InputStream in = null;
	  int response = -1;
	  URL url = new URL(urlString);
	  URLConnection conn = url.openConnection();
	  
	  if (!(conn instanceof HttpURLConnection))
	   throw new IOException("Not an HTTP connection");
	  
	  try {
	   HttpURLConnection httpConn = (HttpURLConnection) conn;
	   httpConn.setAllowUserInteraction(false);
	   httpConn.setInstanceFollowRedirects(true);
	   httpConn.setRequestMethod("GET");
	   httpConn.connect();
	   response = httpConn.getResponseCode();
	   
	   // Any status other than 200 closes the connection and leaves the stream null, which
	   // DownloadText treats as no text.
	   if (response == HttpURLConnection.HTTP_OK) 
	   in = httpConn.getInputStream(); 
	   else
	   httpConn.disconnect();
	  
	  } catch (Exception e) {
	   // Every failure after the cast, including from connect, is rethrown with this fixed message
	   // and without its cause.
	   throw new IOException("Error connecting");
	  }
	  return in;
	 }
	
	private String DownloadText (String URL) {
		  int BUFFER_SIZE = 2000;
		  InputStream in = null;
		  try {
		   in = OpenHttpConnection(URL);
		  } catch (IOException e1) {
		   e1.printStackTrace();
		   return "";
		  }
		  // No stream when the server did not answer with HTTP 200
		  if (in == null)
		   return "";
		  
		  InputStreamReader isr = new InputStreamReader(in);
		  int charRead;
		  String str = "";
		  char[] inputBuffer = new char[BUFFER_SIZE];
		  
		  try {
		   // read returns -1 at end of stream, so the loop appends each chunk of up to 2000
		   // characters until then.
		   while ((charRead = isr.read(inputBuffer))>0) {
		   String readString = String.copyValueOf(inputBuffer, 0, charRead);
		   str += readString;
		   inputBuffer = new char[BUFFER_SIZE];
		  }
		   in.close();
		  } catch (IOException e) {
		   e.printStackTrace();
		   try { in.close(); } catch (IOException e2) {}
		   return "";
		  }
		  return str;
		 }
	
}
