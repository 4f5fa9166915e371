/*
 * Lists the downloads recorded in DBAdapter and acts on them. Tapping a row starts PlayerService
 * with that row's stored file path. The context menu either offers the editor-or-ringtone choice
 * for the row's file or deletes both the file and its row. Rows give a name in column 1, which
 * gets ".mp3" appended to form the file name, and a full path in column 2. The database helper
 * opens in onCreate and closes in onDestroy, and fillData rebuilds the list after each change.
 */
package com.midelor.hitbox;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.io.File;

public class DownloadList extends ListActivity {
	
	/**
	 * Stays open for the activity's whole life; every handler below queries it.
	 */
	private DBAdapter dbHelper;
	private Cursor cursor;
    /**
     * Menu.FIRST is 1, so these ids are 2 and 3; onContextItemSelected switches on them.
     */
    private static final int DELETE_ID = Menu.FIRST + 2;
    private static final int EDIT_ID = Menu.FIRST + 1;
    /**
     * File name picked from the context menu, read later by Ringedit or Setringt once the user
     * answers the dialog.
     */
    String fring;
    private static final int REQUEST_CODE_EDIT = 1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.favs_list);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        String orient = prefs.getString("orientation", "port");
        
 		String isport = "port";
 		String island = "land";
 		
 		
 		
 		 // Only exactly "port" or "land" locks the screen, since matches() tests the whole string.
 		 if (orient.matches(isport)) {
 		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

 		 }
 		 
        	else if (orient.matches(island)) {
       		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

       		 }
        	
        	         
        getListView().setDividerHeight(2);
        
        dbHelper = new DBAdapter(this);
	    // Must open before fillData, which queries through it.
	    dbHelper.open();
        fillData();
        // A long-press on a row calls onCreateContextMenu and then onContextItemSelected with that
        // row's info.
        registerForContextMenu(getListView());
    }

    @Override
	    public boolean onContextItemSelected(MenuItem item) {  
		    switch(item.getItemId()) {
		    
		    case EDIT_ID:    
		    	
		    	// info2.id is the row id of the pressed item. Example: column 1 "song" gives fring
		    	// "song.mp3" under the downloads folder.
		    	AdapterContextMenuInfo info2 = (AdapterContextMenuInfo) item.getMenuInfo();
	    		Cursor c2 = dbHelper.getDownload(info2.id);
	    		String url2 = c2.getString(1);
	    		c2.close();
		      
		      fring = url2 + ".mp3";
		      createAlert();


		      return true;
		      
		    case DELETE_ID:
		    	
		    	// Deletes the file first, then the row, then rebuilds the list so the removed row
		    	// disappears.
		    	AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		    	Cursor c = dbHelper.getDownload(info.id);
	    		String url = c.getString(2);
	    		c.close();
	    		deletefile(url);
		    	dbHelper.deleteDownload(info.id);
		    	fillData();	    	
		    	
		    	return true;
		    }
		    return super.onContextItemSelected(item);
	    }
	    
	    @Override
	    protected void onListItemClick(ListView l, View v, int position, long id) {
	        super.onListItemClick(l, v, position, id);
	        
	        Cursor c = dbHelper.getDownload(id);
	    	String url = c.getString(2);
	        c.close();
	       
	        Intent i = new Intent(this, PlayerService.class);
	        Bundle bundle = new Bundle();
	        // The path goes in under an empty key, with the list position under "pos".
	        bundle.putString("", url);
	        bundle.putInt("pos", position);
	        i.putExtras(bundle);
	        startService(i);
	                 
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        super.onActivityResult(requestCode, resultCode, intent);
	        // Runs for any request code or result, so returning from the editor started by
	        // Ringedit always rebuilds the list.
	        fillData();
	    }

    private void fillData() {

    	 // Get all of the downloads from the database and create the item list
        cursor = dbHelper.getAllDownloads();
        // Each call replaces the cursor and adapter; the activity deactivates and requeries
        // managed cursors with its own lifecycle.
        startManagingCursor(cursor);

        String[] from = new String[] {"named"};
        int[] to = new int[] { R.id.label};
        
        // SimpleCursorAdapter needs an _id column in the cursor; it maps "named" onto R.id.label
        // in each favs_row.
        SimpleCursorAdapter locations = 
            new SimpleCursorAdapter(this, R.layout.favs_row, cursor, from, to);
        setListAdapter(locations);

    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, EDIT_ID, 0, "Set As Ringtone");
        menu.add(0, DELETE_ID, 0, "Delete");
    }

    protected void onDestroy() {
		    super.onDestroy();
		    // Closes the helper opened in onCreate; the check covers a destroy before it was
		    // assigned.
		    if (dbHelper != null) {
		      dbHelper.close();
		    }
		  }
	public void onResume()
	{
		super.onResume();  //Always call the superclass method first

	}


	public void onPause()
	{
		super.onPause();  //Always call the superclass method first
	}
	
	

		
		/**
		 * fb and tr each open a fixed web page through ACTION_VIEW; their View parameter fits a
		 * layout onClick handler.
		 */
		public void fb (View view){

	    	Uri uri = Uri.parse("http://www.facebook.com/sampledev");  
	    	Intent it = new Intent(Intent.ACTION_VIEW, uri);  
	    	startActivity(it);  
	    	
	    	}
		
		public void tr (View view){

	    	Uri uri = Uri.parse("http://www.twitter.com/sampledev");  
	    	Intent it = new Intent(Intent.ACTION_VIEW, uri);  
	    	startActivity(it);  
	    	
	    	}
		
		/**
		 * Does nothing unless external storage is mounted and the file exists. PlayerService is
		 * stopped before removing the file, whatever it is playing.
		 */
		private void deletefile(String url){
			
			String state = Environment.getExternalStorageState();
			
			if (Environment.MEDIA_MOUNTED.equals(state)) {

			File newFilefind = new File (url);
       	   if(newFilefind.exists()){
       	   	Intent i = new Intent(this, PlayerService.class);
       	   	this.stopService(i);
       	   	newFilefind.delete();
       	   	
          
       	   }

			}
			
		}
		
		/**
		 * Same launch as Download.Ringedit, but the list stays open, so onActivityResult refreshes
		 * it when the editor returns.
		 */
		public void Ringedit(){

	    	  
	  	  File newFile = new File (Environment.getExternalStorageDirectory()+"/MusicSingles/downloads","/" + fring );
	      String decs = newFile.getAbsolutePath();
	      try {
	          Intent intent = new Intent(
	            Intent.ACTION_EDIT, 
	            Uri.parse(decs));
	          intent.putExtra("was_get_content_intent", false);
	          intent.setClassName(
	            "com.midelor.hitbox",
	            "com.midelor.hitbox." +
	              "ringedit.RingdroidEditActivity");
	          startActivityForResult(intent, REQUEST_CODE_EDIT);
	      } catch (Exception e) {
	          Log.e(
	            "Ringdroid", 
	            "Couldn't start editor");
	      }
	     
		}
		
		 /**
		  * Same MediaStore registration and default-ringtone change as Download.Setringt, but
		  * fring serves as file name and title, and the list stays open on both outcomes.
		  */
		 public void Setringt(){
			  File newFile = new File (Environment.getExternalStorageDirectory()+"/MusicSingles/downloads","/" + fring );
			  
			  	  
			    ContentValues values = new ContentValues();
			    ContentResolver mCr;
			    mCr = getContentResolver();
			    
			    values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
			    
			    values.put(MediaStore.MediaColumns.TITLE, fring);
			    
			    
			    final String MIME_TYPE = "audio/mpeg";
			    
			    values.put(MediaStore.MediaColumns.MIME_TYPE, MIME_TYPE);
			    values.put(MediaStore.MediaColumns.SIZE, newFile.length());
			    
			    values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
			    
			    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			    values.put(MediaStore.Audio.Media.IS_ALARM, true);
			    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			    
			    final Uri uri = MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath());
			    final Uri newUri = mCr.insert(uri, values);
			    try {
			    	// A null URI would clear the ringtone: a missing media row is a failure.
			    	if (newUri == null)
			    		throw new IllegalStateException("No media row for " + fring);
			    	RingtoneManager.setActualDefaultRingtoneUri(
			                this,
			                RingtoneManager.TYPE_RINGTONE,                 
			                newUri                 
			             );
			    
			    }catch (Throwable t) {
			    	 
			        Log.d("RingSetup", "catch exception");
			        Toast.makeText(this, "Sorry, the ringtone could not be set.", Toast.LENGTH_SHORT).show();
			        return;
			    }
			    Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
			    
		 }
		 
	      /**
	       * Yes calls Ringedit, No calls Setringt, both using the fring set just before this
	       * dialog opened; it is not cancelable, so one must be chosen.
	       */
	      private void createAlert(){
	    	  
	    	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		   builder.setMessage("Do you want to use the Ringtone Editor?")
	    		          .setCancelable(false)
	    		          .setPositiveButton("Yes i do", new DialogInterface.OnClickListener() {
	    		              public void onClick(DialogInterface dialog, int id) {
	    		     
	    		                   DownloadList.this.Ringedit();
	    		         
	    		                   dialog.cancel();
	    		                   
	    		              }
	    		          })
	    		          .setNegativeButton("No i dont", new DialogInterface.OnClickListener() {
	    		              public void onClick(DialogInterface dialog, int id) {
	    		                   DownloadList.this.Setringt();
	    		                   dialog.cancel();
	    		              }
	    		          });
	    		   AlertDialog alert = builder.create();
	    		   alert.show();
	    	  
	      }   
    
}
