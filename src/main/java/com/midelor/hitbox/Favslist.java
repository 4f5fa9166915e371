/*
 * Lists saved favourites from DBAdapter and turns a tapped entry into a download. onCreate opens
 * dbHelper, which stays open until onDestroy, and fillData rebinds the list to a fresh cursor
 * after each change. A tap reads the entry's URL and strips a known host prefix to get the file
 * name. If that file already exists the entry is dropped; otherwise DownloadLocal is launched with
 * URL and NAME and the entry is then dropped. A long press offers Delete for one entry, and the
 * options menu clears all of them.
 */
package com.midelor.hitbox;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Favslist extends ListActivity {

	/**
	 * Menu.FIRST + 1 identifies the Delete item; onCreateContextMenu adds it and
	 * onContextItemSelected matches it.
	 */
	private static final int DELETE_ID = Menu.FIRST + 1;
       private DBAdapter dbHelper;
       /**
        * The current list cursor. Each fillData call replaces it, and startManagingCursor ties the
        * new one to the activity lifecycle.
        */
       private Cursor cursor;
       

        
       @Override
       public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           this.requestWindowFeature(Window.FEATURE_NO_TITLE);
   		
           setContentView(R.layout.favs_list);
           
   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String orientation=prefs.getString("orientation", "port");
		if (orientation.matches("port")){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation.matches("land")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		   getListView().setDividerHeight(2);
           dbHelper = new DBAdapter(this);
           // Opened once here. Every later query and delete uses this connection until onDestroy
           // closes it.
           dbHelper.open();
           fillData();
           // A long press on a row now calls onCreateContextMenu.
           registerForContextMenu(getListView());
       }
       
       @Override
	public boolean onContextItemSelected(MenuItem item) {
           switch(item.getItemId()) {
	           case DELETE_ID:
	                   // info.id is the row id the cursor adapter supplies for the pressed row,
	                   // and it is passed to deletefav as the key.
	                   AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	                dbHelper.deletefav(info.id);
	                // Requeries so the deleted row disappears from the list.
	                fillData();
	                return true;
           }
           return super.onContextItemSelected(item);
       }

   @Override
protected void onListItemClick(ListView l, View v, int position, long id) {
	   super.onListItemClick(l, v, position, id);
	   // Reads column index 2 of the tapped row as the URL, then closes the cursor right away.
	   Cursor c = dbHelper.getFav(id);
	   String url = c.getString(2);
	   c.close();
	   //Check Storage
	   String exStorageState = Environment.getExternalStorageState();
	    // A download needs mounted external storage. Otherwise only a toast is shown and the entry
	    // stays in the list.
	    if (Environment.MEDIA_MOUNTED.equals(exStorageState)) {
	    	
	        String dropus = "http://dl.dropbox.com/u/1000001/music/";
			String dropus2 = "http://dl.dropbox.com/u/1000002/music/";
			String dropus3 = "http://mirror-us.example/music/";
			String dropuk = "http://dl.dropbox.com/u/1000003/uk/";
			String dropuk2 = "http://dl.dropbox.com/u/1000004/uk/";
			String dropuk3 = "http://mirror-uk.example/musicsingles/uk/";
			String tmpStringus;
			String finalus;
			    	// Branches are checked in this order and the first prefix found wins. A URL
			    	// with none of the six prefixes does nothing. The branches differ only in
			    	// which prefix they strip.
			    	if (url.contains(dropus)) {
			    			tmpStringus = url.replace(dropus, "");
			    			// Turns each %20 into a space so the name matches the stored file, so
			    			// a URL ending in My%20Song.mp3 gives My Song.mp3. Other escapes are
			    			// kept as they are.
			    			finalus = tmpStringus.replace("%20"," ");
			    			Log.v("Client Operations", "Result "+finalus);
			    		    File yourFile = new File(Environment.getExternalStorageDirectory()+"/MusicSingles/downloads", "/"+finalus);
			    		    // The favourite is deleted either way. An existing file makes it
			    		    // redundant, and otherwise it has been handed to DownloadLocal.
			    		    if (yourFile.exists())  {
	                    		Toast.makeText(getBaseContext(), "File Already Exists!", Toast.LENGTH_SHORT).show();
	                    		dbHelper.deletefav(id);
	        	    		    fillData();
	                    	} else {
	                    		Intent it = new Intent(this, DownloadLocal.class);
		                    	Bundle bundle = new Bundle();
			    				// DownloadLocal reads these two extras. It receives the full URL,
			    				// and NAME is the decoded file name.
			    				bundle.putString("URL", url);
			    				bundle.putString("NAME", finalus);
			    				it.putExtras(bundle);
			    				// The entry is removed right after startActivity, without waiting
			    				// for the download's outcome.
			    				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    			startActivity(it);
		                        dbHelper.deletefav(id);
			    				fillData();
	                    	}
			    		
			    } else if (url.contains(dropus2)) {
						tmpStringus = url.replace(dropus2, ""); 		
						finalus = tmpStringus.replace("%20"," ");		
						Log.v("Client Operations", "Result "+finalus);
						File yourFile = new File(Environment.getExternalStorageDirectory()+"/MusicSingles/downloads", "/"+finalus);
					    if (yourFile.exists())  {
					    	Toast.makeText(getBaseContext(), "File Already Exists!", Toast.LENGTH_SHORT).show();
					    	dbHelper.deletefav(id);
			    		    fillData();
					    } else {
					    	Intent it = new Intent(this, DownloadLocal.class);
		                   	Bundle bundle = new Bundle();
		    				bundle.putString("URL", url);
		    				bundle.putString("NAME", finalus);
		    				it.putExtras(bundle);
		    				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    			startActivity(it);
				    		dbHelper.deletefav(id);
				    		fillData();
					    }

				}  else if (url.contains(dropus3)) {
						// This branch strips the third host prefix of the first group.
						tmpStringus = url.replace(dropus3, ""); 		
						finalus = tmpStringus.replace("%20"," ");		
						Log.v("Client Operations", "Result "+finalus);
						File yourFile = new File(Environment.getExternalStorageDirectory()+"/MusicSingles/downloads", "/"+finalus);
					    if (yourFile.exists())  {
					    	Toast.makeText(getBaseContext(), "File Already Exists!", Toast.LENGTH_SHORT).show();
					    	dbHelper.deletefav(id);
			    		    fillData();
					    } else {
					    	Intent it = new Intent(this, DownloadLocal.class);
		                   	Bundle bundle = new Bundle();
		    				bundle.putString("URL", url);
		    				bundle.putString("NAME", finalus);
		    				it.putExtras(bundle);
		    				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    			startActivity(it);
				    		dbHelper.deletefav(id);
				    		fillData();
					    }

				} else if (url.contains(dropuk)) {
						// From here on, the prefixes of the second group are stripped, in the same
						// way as above.
						tmpStringus = url.replace(dropuk, ""); 		
						finalus = tmpStringus.replace("%20"," ");		
						Log.v("Client Operations", "Result "+finalus);
						File yourFile = new File(Environment.getExternalStorageDirectory()+"/MusicSingles/downloads", "/"+finalus);
					    if (yourFile.exists())  {
					    	Toast.makeText(getBaseContext(), "File Already Exists!", Toast.LENGTH_SHORT).show();
					    	dbHelper.deletefav(id);
			    		    fillData();
					    } else {
					    	Intent it = new Intent(this, DownloadLocal.class);
		                   	Bundle bundle = new Bundle();
		    				bundle.putString("URL", url);
		    				bundle.putString("NAME", finalus);
		    				it.putExtras(bundle);
		    				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    			startActivity(it);
				    		dbHelper.deletefav(id);
				    		fillData();
					    }

				}  else if (url.contains(dropuk2)) {
						tmpStringus = url.replace(dropuk2, ""); 		
						finalus = tmpStringus.replace("%20"," ");		
						Log.v("Client Operations", "Result "+finalus);
						File yourFile = new File(Environment.getExternalStorageDirectory()+"/MusicSingles/downloads", "/"+finalus);
					    if (yourFile.exists())  {
					    	Toast.makeText(getBaseContext(), "File Already Exists!", Toast.LENGTH_SHORT).show();
					    	dbHelper.deletefav(id);
			    		    fillData();
					    } else {
					    	Intent it = new Intent(this, DownloadLocal.class);
		                   	Bundle bundle = new Bundle();
		    				bundle.putString("URL", url);
		    				bundle.putString("NAME", finalus);
		    				it.putExtras(bundle);
		    				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    			startActivity(it);
				    		dbHelper.deletefav(id);
				    		fillData();
					    }
				}  else if (url.contains(dropuk3)) {
						// This is the last prefix checked; a URL that matches none of them leaves
						// the list unchanged.
						tmpStringus = url.replace(dropuk3, ""); 		
						finalus = tmpStringus.replace("%20"," ");		
						Log.v("Client Operations", "Result "+finalus);
						File yourFile = new File(Environment.getExternalStorageDirectory()+"/MusicSingles/downloads", "/"+finalus);
					    if (yourFile.exists())  {
					    	Toast.makeText(getBaseContext(), "File Already Exists!", Toast.LENGTH_SHORT).show();
					    	dbHelper.deletefav(id);
			    		    fillData();
					    } else {
					    	Intent it = new Intent(this, DownloadLocal.class);
		                   	Bundle bundle = new Bundle();
		    				bundle.putString("URL", url);
		    				bundle.putString("NAME", finalus);
		    				it.putExtras(bundle);
		    				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    			startActivity(it);
				    		dbHelper.deletefav(id);
				    		fillData();
				    		}
				}
			
	} else {
         // Nothing is deleted when storage is missing, so the tap can be retried later.
         Toast.makeText(this, "SD Card Not Installed or Busy.", Toast.LENGTH_SHORT).show();
	}
   }

   @Override
protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
           super.onActivityResult(requestCode, resultCode, intent);
        // Refreshes the list whenever a started activity returns a result.
        fillData();
   }

       private void fillData() {
          // Queries all favourites again on each call, so the list reflects every insert or delete
          // made before it.
          cursor = dbHelper.getAllFavs();
        startManagingCursor(cursor);

        // Only the favsname column is shown, bound to the label view in each favs_row.
        String[] from = new String[] { "favsname" };
        int[] to = new int[] { R.id.label };

        SimpleCursorAdapter locs = 
              new SimpleCursorAdapter(this, R.layout.favs_row, cursor, from, to);
        setListAdapter(locs);
       }

       @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
           super.onCreateContextMenu(menu, v, menuInfo);
           menu.add(0, DELETE_ID, 0, "Delete");
       }

       
       @Override
protected void onDestroy() {
          super.onDestroy();
          // Closes the connection opened in onCreate. The null check covers a destroy that happens
          // before it was created.
          if (dbHelper != null)
        	  dbHelper.close();
       }
       

		@Override
		public void onResume() {
	        super.onResume();
		}
		

		@Override
		public void onPause() {
	        super.onPause();
		}
		
		
		
		/**
		 * Opens a fixed profile page in whatever app handles ACTION_VIEW for that address.
		 */
		public void fb(View view) {
			
			final Uri uri = Uri.parse("http://www.facebook.com/exampledeveloper");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
		
		/**
		 * Same as fb, with a different fixed profile page.
		 */
		public void tr(View view) {
			final Uri uri = Uri.parse("http://www.twitter.com/exampledeveloper");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	    
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		    MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.favs_menu, menu);
		    return true;
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    // Handle item selection
		    switch (item.getItemId()) {
		       case R.id.deleteall:

		    	   // Clears every favourite, then requeries so the list shows empty.
		    	   dbHelper.removeAll();
		    	   fillData();
		    	   return true;
		    	   
		        	   
		        default:
		            return super.onOptionsItemSelected(item);
		    }
		}
		
		public static int getResponseCode(String urlString) throws MalformedURLException, IOException {
	        // Opens a new connection on each call, reads the status, then disconnects in finally.
	        // A status such as 404 is returned, not thrown.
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
		
}
