/*
 * Downloads one named audio file from a URL into the downloads folder on external storage, then
 * records it and hands it to the player. onCreate reads the NAME and URL extras and, unless the
 * file already exists, shows a wait dialog and calls checkhealth. That method's background thread
 * probes the URL with getResponseCode and, on a non-OK status, tries one or two alternate
 * prefixes. The thread stores the address that passed in urlfinal before posting to mHandler,
 * which starts DownloadFileAsync on the main thread; if no probe returns 200, mHandler2 shows an
 * error and closes the activity. On success, alldone stores the path through DBAdapter and starts
 * PlayerService.
 */
package com.midelor.hitbox;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadLocal extends Activity
{
	private ProgressDialog progressDialog;
	/**
	 * Status codes from the probes in checkhealth, one field per probe. Each is written on the
	 * probe thread. A field stays 0 when its request throws, and 0 is treated as not OK.
	 */
	int report;
	int report2;
	int report3;
	int report4;
	int report5;
	int report6;
	int report7;
	int report8;
	int report9;
	/**
	 * File name from the NAME extra. It names the target file and, with .mp3 removed, the database
	 * entry.
	 */
	String name;
	/**
	 * Address that passed the probe. It is set on the probe thread just before mHandler is posted,
	 * and mHandler reads it on the main thread.
	 */
	String urlfinal;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Dialog built by onCreateDialog; onProgressUpdate sets its percent.
	 */
	private ProgressDialog mProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing preference falls back to portrait. Any value other than port or land leaves
		// the orientation unchanged.
		String orientation=prefs.getString("orientation", "port");
		if (orientation.matches("port")){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation.matches("land")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		Bundle extras = getIntent().getExtras();
		name = extras.getString("NAME");
		final String url = extras.getString("URL");
		// This is the same path the download writes. An existing file ends the activity at once,
		// with no probe and no database change.
		File yourFile = new File(Environment.getExternalStorageDirectory()+"/MusicSingles/downloads", "/"+name);
   		if (yourFile.exists())  {
   			Toast.makeText(getBaseContext(), "File Already exists!", Toast.LENGTH_SHORT).show();
   			finish();
   		} else {
   			// Indeterminate dialog that stays up until one of the two handlers dismisses it.
   			progressDialog = ProgressDialog.show(this,"Please Wait...", "Checking Server's Health", true);
			checkhealth(url);
   		}
	}
	
	private void startDownload(String url) { 
		new DownloadFileAsync().execute(url); 
		}
			
	/**
	 * Posted from the probe thread once a URL answers 200. Handling it here puts the AsyncTask
	 * start on the main thread, where execute must be called.
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null)
				progressDialog.dismiss();
	    		startDownload(urlfinal);
        }
    };
    /**
     * Posted when no probed address answers 200. It shows a toast and closes the activity.
     */
    Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null)
				progressDialog.dismiss();
    			Toast.makeText(getBaseContext(), "Sorry too much traffic at the moment. Please try again later.", Toast.LENGTH_SHORT).show();
    			finish();
        }
    };
 
 @Override
protected Dialog onCreateDialog(int id) {
        // Only DIALOG_DOWNLOAD_PROGRESS builds a dialog; any other id gets null. The dialog can't
        // be cancelled, so it stays until dismissDialog in onPostExecute.
        switch (id) {
	        case DIALOG_DOWNLOAD_PROGRESS:
	           mProgressDialog  = new ProgressDialog(this);
	            mProgressDialog.setMessage("Downloading file..");
	            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	            mProgressDialog.setCancelable(false);
	            mProgressDialog.show();
	            return mProgressDialog;
        
        }
	return null;
        
    }
	
	class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
protected void onPreExecute() {
            super.onPreExecute();
            // Shown before doInBackground runs, so progress updates always have a dialog to fill.
            showDialog(DIALOG_DOWNLOAD_PROGRESS); }

        @Override
        protected String doInBackground(String... aurl) {
            int count;

            try {

                URL url = new URL(aurl[0]);
// This first connection is used only for the length. The bytes are read from a second stream
// opened by url.openStream.
URLConnection conexion = url.openConnection();
                conexion.connect();

                // This is -1 when the server sends no length, which turns off the percent below.
                int lenghtOfFile = conexion.getContentLength();

                File yourFile = new File(Environment.getExternalStorageDirectory()+"/MusicSingles/downloads");
                // Creates the folder tree if needed; a folder that already exists is fine.
                yourFile.mkdirs();

                File outFile = new File(yourFile +"/"+name);
                // Rejects names that resolve outside the folder, such as one holding ../ parts.
                // The trailing separator also stops a sibling folder whose name merely starts with
                // downloads, such as downloadsX, from passing.
                if (!outFile.getCanonicalPath().startsWith(yourFile.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name");
                }

                // Both streams close on every path. A failed copy deletes its partial file, which a
                // later try would otherwise take for a finished download.
                try (InputStream input =new BufferedInputStream(url.openStream());
OutputStream output = new FileOutputStream(outFile)) {
// Copies 1 KB at a time; read returns -1 only at end of stream.
byte data[] = new byte[1024];
long total = 0;

while ((count = input.read(data)) != -1) {
    total += count;
    // Percent done. For example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
    // Multiplying by 100 before dividing keeps the integer result from always being 0. Without
    // a length there is no percent to show.
    if (lenghtOfFile > 0)
    publishProgress(""+(int)((total*100)/lenghtOfFile));
    // Writes only the count bytes just read, since the last read may fill only part of the buffer.
    output.write(data, 0, count);
                }

                output.flush();

// Closing here and again when the try ends is harmless, since closing an already closed stream has
// no effect.
output.close();
                input.close();
                } catch (IOException e) {
                    outFile.delete();
                    throw e;
                }
            } catch (Exception e) {
                // The error is the result, so onPostExecute reports it instead of success.
                e.printStackTrace();
                return e.toString();
            }
            // Null tells onPostExecute that the download succeeded.
            return null;

        }
        protected void onProgressUpdate(String... progress) { 
        	// The value is the whole-number percent string built in doInBackground.
        	mProgressDialog.setProgress(Integer.parseInt(progress[0])); 
        	}

        @Override
protected void onPostExecute(String error) {
        // Closes the progress dialog on both outcomes, before the activity finishes.
        dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
        if (error != null) {
            Toast.makeText(DownloadLocal.this, "Sorry, the download failed. Please try again later.", Toast.LENGTH_SHORT).show();
            DownloadLocal.this.finish();
            return;
        }
        alldone();
        }
        
        /**
         * Runs on the main thread from onPostExecute. It rebuilds the path the download wrote and
         * stores it under the name without .mp3, so song.mp3 becomes song. It then passes the
         * absolute path to PlayerService with pos -1 and closes the activity.
         */
        public void alldone(){
    		Toast.makeText(DownloadLocal.this, "Success! Your File can be played now locally!", Toast.LENGTH_SHORT).show();
    		File yourFile = new File(Environment.getExternalStorageDirectory()+"/MusicSingles/downloads", "/"+name);
    		final String url = yourFile.getAbsolutePath();
    		String tmpStringus2 = name.replace(".mp3", "");
        	DBAdapter db = new DBAdapter(DownloadLocal.this);
    		// The database is opened and closed around this single insert.
    		db.open();
    		db.insertDownload(tmpStringus2, url);
    		db.close();
    		
    		 Intent it = new Intent(DownloadLocal.this, PlayerService.class);
    		 Bundle bundle = new Bundle();
    		 bundle.putString("", url);
    		 bundle.putInt("pos", -1);
    		 it.putExtras(bundle);
    		 DownloadLocal.this.startService(it);
    		
    		DownloadLocal.this.finish();
        }
}
	
	
	// Returns the HTTP status code of a GET request to the URL
	public static int getResponseCode(String urlString) throws MalformedURLException, IOException {
        // Opens its own connection on each call, reads the status, then disconnects in finally. A
        // status other than 200, such as 404, is returned, not thrown.
        URL u = new URL(urlString); 
        HttpURLConnection huc =  (HttpURLConnection)  u.openConnection(); 
        huc.setRequestMethod("GET"); 
        huc.setRequestProperty("User-Agent","Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
        huc.connect(); 
        try {
            return huc.getResponseCode();
        } finally {
            huc.disconnect();
        }
    }
	
	// Checks Health
	public void checkhealth(String check){
		// Runs the probes on a separate thread because network calls block. Results reach the UI
		// only through a handler, and on every path exactly one of mHandler or mHandler2 is
		// posted, exactly once.
		final String check2 = check;
		 Thread thread = new Thread()
			{
			    @Override
			    public void run() {
			    	 //Diff URLs
			    String dropus = "http://dl.dropbox.com/u/1000001/music/";
				String dropus2 = "http://dl.dropbox.com/u/1000002/music/";
				String dropus3 = "http://mirror-us.example/music/";
				String dropuk = "http://dl.dropbox.com/u/1000003/uk/";
				String dropuk2 = "http://dl.dropbox.com/u/1000004/uk/";
				String dropuk3 = "http://mirror-uk.example/musicsingles/uk/";
				String tmpStringus;
			    	try {
			    		// If the request throws, report keeps its earlier value (0 on a first
			    		// run), and the checks below treat that as not OK.
			    		report = getResponseCode(check2);
			    		String rp = Integer.toString(report);
			    		Log.d("Web Report", rp);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			    	if(report == HttpURLConnection.HTTP_OK){
			    			//start async download
			    			urlfinal = check2;
			    			mHandler.sendEmptyMessage(0);
			    			Log.d("FavList", "Music File found");
			    	} else if (report != HttpURLConnection.HTTP_OK){
			    		//Search for file in other URLs
			    		if (check2.contains(dropuk)) {
				    		// Each group has a first and a second alternate prefix, and swapping
				    		// the matched prefix in check2 keeps the file part. For example, a
				    		// dropuk URL ending in song.mp3 is tried under dropuk2, then under
				    		// dropuk3. A URL that already uses dropuk3 or dropus3 matches no
				    		// branch and goes straight to mHandler2.
				    		tmpStringus = check2.replace(dropuk, dropuk2);
				    		Log.d("FavList", "dropuk2 Search");
				    		try {
					    		report4 = getResponseCode(tmpStringus);
			    				} catch (MalformedURLException e) {
			    					e.printStackTrace();
			    			  	} catch (IOException e) {
			    			 	e.printStackTrace();
			    					}
				    		if(report4 == HttpURLConnection.HTTP_OK) {
				    			//start async download
				    			urlfinal = tmpStringus;
				    			mHandler.sendEmptyMessage(0);
				    			Log.d("FavList", "Music File found");
				    		}else{
				    			tmpStringus = check2.replace(dropuk, dropuk3);
				    			Log.d("FavList", "dropuk3 Search");
								try {
						    		report6 = getResponseCode(tmpStringus);
				    				} catch (MalformedURLException e) {
				    					e.printStackTrace();
				    			  	} catch (IOException e) {
				    			 	e.printStackTrace();
				    					}
					    		if (report6 == HttpURLConnection.HTTP_OK){
				    			//start async download
					    		urlfinal = tmpStringus;
				    			mHandler.sendEmptyMessage(0);
				    			Log.d("FavList", "Music File found");
								} else {
									mHandler2.sendEmptyMessage(0);
									Log.d("FavList", "Music File NOT found");
				    			}
				    		}
			    		} else if (check2.contains(dropuk2)) {
			    			// For dropuk2 the fallback order is dropuk first, then dropuk3.
			    			tmpStringus = check2.replace(dropuk2, dropuk);
				    		Log.d("FavList", "dropuk Search");
				    		try {
					    		report5 = getResponseCode(tmpStringus);
			    				} catch (MalformedURLException e) {
			    					e.printStackTrace();
			    			  	} catch (IOException e) {
			    			 	e.printStackTrace();
			    					}
					    	if(report5 == HttpURLConnection.HTTP_OK) {
				    			//start async download
				    			urlfinal = tmpStringus;
				    			mHandler.sendEmptyMessage(0);
				    			Log.d("FavList", "Music File found");
				    		}else{
				    			tmpStringus = check2.replace(dropuk2, dropuk3);
				    			Log.d("FavList", "dropuk3 Search");
								try {
						    		report7 = getResponseCode(tmpStringus);
				    				} catch (MalformedURLException e) {
				    					e.printStackTrace();
				    			  	} catch (IOException e) {
				    			 	e.printStackTrace();
				    					}
					    		if (report7 == HttpURLConnection.HTTP_OK){
				    			//start async download
					    		urlfinal = tmpStringus;
				    			mHandler.sendEmptyMessage(0);
				    			Log.d("FavList", "Music File found");
								} else {
									mHandler2.sendEmptyMessage(0);
									Log.d("FavList", "Music File NOT found");
				    			}
				    		}
			    		} else if (check2.contains(dropus)) {
			    			// The same two-step fallback for the other group: dropus is tried as
			    			// dropus2, then as dropus3.
			    			tmpStringus = check2.replace(dropus, dropus2);
				    		Log.d("FavList", "dropus Search");
				    		try {
					    		report2 = getResponseCode(tmpStringus);
			    				} catch (MalformedURLException e) {
			    					e.printStackTrace();
			    			  	} catch (IOException e) {
			    			 	e.printStackTrace();
			    					}
					    	if(report2 == HttpURLConnection.HTTP_OK) {
				    			//start async download
			    			urlfinal = tmpStringus;
				    			mHandler.sendEmptyMessage(0);
				    			Log.d("FavList", "Music File found");
				    		}else{
				    			tmpStringus = check2.replace(dropus, dropus3);
				    			Log.d("FavList", "dropus3 Search");
								try {
						    		report8 = getResponseCode(tmpStringus);
				    				} catch (MalformedURLException e) {
				    					e.printStackTrace();
				    			  	} catch (IOException e) {
				    			 	e.printStackTrace();
				    					}
					    		if (report8 == HttpURLConnection.HTTP_OK){
				    			//start async download
					    		urlfinal = tmpStringus;
				    			mHandler.sendEmptyMessage(0);
				    			Log.d("FavList", "Music File found");
								} else {
									mHandler2.sendEmptyMessage(0);
									Log.d("FavList", "Music File NOT found");
				    			}
				    		}
			    		} else if (check2.contains(dropus2)) {
			    			// dropus2 swaps back to dropus first, then to dropus3.
			    			tmpStringus = check2.replace(dropus2, dropus);
				    		Log.d("FavList", "dropu2 Search");
				    		try {
					    		report3 = getResponseCode(tmpStringus);
			    				} catch (MalformedURLException e) {
			    					e.printStackTrace();
			    			  	} catch (IOException e) {
			    			 	e.printStackTrace();
			    					}
					    	if(report3 == HttpURLConnection.HTTP_OK) {
				    			//start async download
					    		urlfinal = tmpStringus;
				    			mHandler.sendEmptyMessage(0);
				    			Log.d("FavList", "Music File found");
				    		}else{
				    			tmpStringus = check2.replace(dropus2, dropus3);
				    			Log.d("FavList", "dropus3 Search");
								try {
						    		report9 = getResponseCode(tmpStringus);
				    				} catch (MalformedURLException e) {
				    					e.printStackTrace();
				    			  	} catch (IOException e) {
				    			 	e.printStackTrace();
				    					}
					    		if (report9 == HttpURLConnection.HTTP_OK){
				    			//start async download
					    		urlfinal = tmpStringus;
				    			mHandler.sendEmptyMessage(0);
				    			Log.d("FavList", "Music File found");
								} else {
									mHandler2.sendEmptyMessage(0);
									Log.d("FavList", "Music File NOT found");
				    			}
				    		}
			    		} else {
			    			// No mirror is known for this host.
			    			mHandler2.sendEmptyMessage(0);
			    		}
						}
			    }
			};
			// The thread is started and not joined, so onCreate returns while the probes run.
			thread.start();
		}
	
}
