/*
 * Runs the home screen. onCreate locks the orientation from the saved "orientation" preference,
 * and the public methods taking a View open another activity, a web page or a chooser dialog. The
 * handlers that need data call isNetworkAvailable first and show a short toast when offline.
 * Dialogs are built anew on each click, and each of their buttons starts one activity and then
 * dismisses the dialog. Back asks for confirmation and, depending on the "closeplayer" preference,
 * stops PlayerService before finishing, while the options menu shows an about dialog with the
 * installed version or opens a store search.
 */
package com.midelor.hitbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midelor.hitbox.rssreader.RssActivity;

public class main extends Activity {
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

		// The title feature has to be requested before setContentView, because requesting a window
		// feature after content has been added throws at run time.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
	
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main.this);
    // The default "port" locks a fresh install to portrait. A stored value other than "port" or
    // "land" matches neither test below, so the system's own orientation choice stays in effect.
    String orientation = preferences.getString("orientation","port");
    String check1 = "port";
    String check2 = "land";
    if(orientation.matches(check1)) {
    	      	
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    if(orientation.matches(check2)) {
       	
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    
        
    
   }
    /**
     * The page is handed to whichever installed app handles ACTION_VIEW for a web URI, not opened
     * inside this activity.
     */
    public void fb(View view) {
    	
        Uri uri = Uri.parse("http://www.facebook.com/exampledev");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }
public void tr(View view) {
    	
        Uri uri = Uri.parse("http://www.twitter.com/exampledev");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }
    
    public void sets(View view) {
    	
    	
      	  
        
        // Request code 0 is shared by every activity this screen starts, so any results could not
        // be told apart by their code.
        Intent it = new Intent(this,Settings.class);
        startActivityForResult(it, 0);
    	
    	
    }
   
    	
    
 public void uscharts(View view) {
	 
	
	    
	           	
    	
    	// The check runs at tap time, so a connection that drops after startup is caught here
    	// rather than inside topfiftyusa.
    	if(isNetworkAvailable())
    	{
    		 
        Intent it = new Intent(this,topfiftyusa.class);
        startActivityForResult(it, 0);
    	}
    	else
    		
    	{
    	Toast.makeText(getBaseContext(), "Requires Network Connection. Please connect first.",Toast.LENGTH_SHORT).show();
    	}
    	
    
    
    }
    public void ukcharts(View view) {
    	
    	// This is the same guard as uscharts, but it starts topfiftyuk instead.
    	if(isNetworkAvailable())
    	{
    		 
        Intent it = new Intent(this,topfiftyuk.class);
        startActivityForResult(it, 0);
    	}
    	else
    		
    	{
    	Toast.makeText(getBaseContext(), "Requires Network Connection. Please connect first.",Toast.LENGTH_SHORT).show();
    	}
    	
    	
    
    
    }
   
	 public void your(View view) {
		 	
		    
	    
	    	// The network is checked once before the dialog appears, and the two buttons inside it
	    	// do not check it again.
	    	if(isNetworkAvailable())
	    	{
	    	// A new Dialog is built on each tap, so the listeners are attached afresh and nothing
	    	// carries over between calls.
	    	final Dialog dialog = new Dialog(view.getContext());
			  dialog.setContentView(R.layout.yourchoicedialog);
			  dialog.setTitle("Select Source");
			  
			  dialog.setCancelable(true);	


			  // Click event for button		    
		    final Button yourc = (Button) dialog.findViewById(R.id.androidcharts);
		    // add button listener		    
		    yourc.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  Intent intentcharts = new Intent(main.this,vote.class);
		 		  startActivityForResult(intentcharts, 0); 		 		 
			           		        	  	  // The dialog is dismissed after the activity starts,
			           		        	  	  // so it does not sit over this screen when the user
			           		        	  	  // comes back.
			           		        	  	  dialog.dismiss();
		      }
		    });
		    
		    final Button votec = (Button) dialog.findViewById(R.id.vote);
		 		       		    votec.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  Intent intentvote = new Intent(main.this,votecharts.class);
		 		  startActivityForResult(intentvote, 0); 
			        	  
	      		        		   
	      		        	  	  dialog.dismiss();
		      }
		    });
		    
		 	
		    dialog.show();
			
	    	
	    	}
	    	else
	    		
	    	{
	    	Toast.makeText(getBaseContext(), "Requires Network Connection. Please connect first.",Toast.LENGTH_SHORT).show();
	    	}
	    	
	    }
	    public void favs(View view) {
	    	// Unlike your, this dialog opens even when offline. The videos and music buttons check
	    	// the network when clicked, while the ringtones and downloads buttons never check it.
	    	final Dialog dialog = new Dialog(view.getContext());
			  dialog.setContentView(R.layout.favdialog);
			  dialog.setTitle("Select Source");
			  
			  dialog.setCancelable(true);	


			  // Click event for button		    
		    final Button videos = (Button) dialog.findViewById(R.id.videos);
		    // add button listener		    
		    videos.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  if(isNetworkAvailable())
			      {
		    	  Intent intentvideos = new Intent(main.this,Favorites.class);
		 		  startActivityForResult(intentvideos, 0); 
		 		  	  dialog.dismiss();}
		    	  else
			    		
			    	{
			    	// The dialog is dismissed on the offline branch too, so a refused tap does not
			    	// leave it open.
			    	Toast.makeText(getBaseContext(), "Requires Network Connection. Please connect first." ,Toast.LENGTH_SHORT).show();
			    	dialog.dismiss();
			    	}
			        	  
	      		        		   
	      		        		       
		      }
		    });
		    //music listener
		    final Button music = (Button) dialog.findViewById(R.id.music);
		    music.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  if(isNetworkAvailable())
			      {
		    	  Intent intentmusic = new Intent(main.this,Favslist.class);
		 		  startActivityForResult(intentmusic, 0); 
		 		  	  dialog.dismiss();}
		    	  else
		    		  
		    	  {
		    		  Toast.makeText(getBaseContext(), "Requires Network Connection. Please connect first." ,Toast.LENGTH_SHORT).show();
		    		  dialog.dismiss();
		    	  }
			        	  
	      		        		   
	      		        		       
		      }
		    });
		//ringtones
		    final Button rt = (Button) dialog.findViewById(R.id.ringtones);
		    rt.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    		Intent intent = new Intent(Intent.ACTION_VIEW);
		    		// The target is named by a class-name string rather than a class literal, so a
		    		// wrong name only shows up at run time when the start fails.
		    		intent.setClassName(

		    				main.this, "com.midelor.hitbox.ringedit.RingdroidSelectActivity");
		    				startActivityForResult(intent, 0);
	      		        		   	                           
		    				dialog.dismiss();		    				
			    				
	      
		    				
			    	  
		      }
		    });
		//downloads
		    final Button dwl = (Button) dialog.findViewById(R.id.downloads);
		    dwl.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  Intent intentdl = new Intent(main.this,DownloadList.class);
		 		  startActivityForResult(intentdl, 0); 
		 		 
			           		        	  	  dialog.dismiss();
			    	  
	      		        		   
	      		        		       
		      }
		    
	      		       
		    });
		    
		   		    
		    dialog.show();
		
	    	
	    }
	    /**
	     * Only a connected active network counts. One that is still connecting does not.
	     */
	    private boolean isNetworkAvailable() {
	        ConnectivityManager connectivityManager 
	              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        // getActiveNetworkInfo returns null when there is no default network, so the null test
	        // must come before isConnected is called.
	        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	    }
	    public void search(View view) {
	    	// Create custom dialog object
	    if(isNetworkAvailable())
	    {
	      final Dialog dialog = new Dialog(this);
	      dialog.setContentView(R.layout.searchd);
	      // Set dialog title
	      dialog.setTitle("Search");

	      		        dialog.setCancelable(true);
	        		
	      		       final Button sb = (Button) dialog.findViewById(R.id.sb);
	      		     final EditText text = (EditText) dialog.findViewById(R.id.st);
	      		    // add button listener


	      		    sb.setOnClickListener(new View.OnClickListener() {
	      		      public void onClick(View v) {
	      		    	  
	      		    	// The text is read at click time, not when the dialog is built, so it
	      		    	// holds what the user typed. Whitespace counts as text: a single space has
	      		    	// length 1 and is sent as the search.
	      		    	final String stext = text.getText().toString();
	      		    	
	      		      if(stext.length()>0)
	      		      
	      		      {
	      		    		      			  	
	  	                 	                  
	  		              Intent it = new Intent(main.this,RssActivity.class);
	  		              	  
	  		              Bundle bundle = new Bundle();
	  		              bundle.putString("",stext);
	  		              it.putExtras(bundle);
	  		              	  
	  				  		        		                
	  				           	startActivity(it);
	  				           	 // The dialog is dismissed only after a launch, so the empty case
	  				           	 // leaves it up for another try.
	  				           	 dialog.dismiss(); 		  	  
	  			          	  
	      		    	   	  
	      		    		
	      		      }
	      		      else
	      		      {
	      		    	  Toast.makeText(getBaseContext(), "Please insert your text.",Toast.LENGTH_SHORT).show();
					    	
					    	
	      		      }
	      		    	  
	      		        		   
	      		        		       
	      		      }
	      		    });


	      		          dialog.show();

	      		
	    }
	    else
    		
    	{
    	Toast.makeText(getBaseContext(), "Requires Network Connection. Please connect first.",Toast.LENGTH_SHORT).show();
    	}
	    }
    
	    public void onBackPressed() {
	    	
	    	
	    	
	    	// Back does not finish at once: it shows a yes/no prompt, and only Yes closes the
	    	// screen.
	    	new AlertDialog.Builder(this)
	        .setTitle("Exit Notification")
	        .setMessage("Do you really want to close Top Music Singles?")
	        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(main.this);
	            	// The default is true, so if the preference was never saved, leaving also
	            	// stops PlayerService. Only an explicit false keeps the service running after
	            	// this screen finishes.
	            	boolean closep = sPrefs.getBoolean("closeplayer", true);
	    	    	if(closep == true){ // check if switch is on
	    	    		Intent intentstop = new Intent(main.this, PlayerService.class);
	    	    		stopService(intentstop);
	    	    	}
	                main.this.finish();    
	                
	            }
	        })
	        .setNegativeButton("No", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                //  Action for 'NO' Button
	                dialog.cancel();
	                
	            }
	        })
	        .show();
	    	
	    
	    }
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	      MenuInflater inflater = getMenuInflater();
	      inflater.inflate(R.menu.main_menu, menu);
	      // Returning true is what makes the inflated menu appear.
	      return true;
	    }
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	      // Handle item selection
	      switch (item.getItemId()) {
	      case R.id.about:
	    	  
	    	  final Dialog dialog = new Dialog(this);
		      dialog.setContentView(R.layout.about);
		      // Set dialog title
		      dialog.setTitle("About...");

		      		        dialog.setCancelable(true);
		        //set version on dialog
		      		  final TextView text = (TextView) dialog.findViewById(R.id.version);
		    		try{
		    	         PackageManager manager = main.this.getPackageManager();
		    	         // The package name is fixed here, so the version shown is the one
		    	         // installed under exactly that name.
		    	         PackageInfo info = manager.getPackageInfo(
		    	                 "com.midelor.hitbox", 0);
		    	         String version = info.versionName;
		    	         text.setText("Version "+version);
		    	         }
		    	    catch (NameNotFoundException e1) {
		    	         e1.printStackTrace();
		    	         }
			      dialog.show();
	          return true;
	        case R.id.moreapps:
	          // The search is resolved by whichever installed app handles the market scheme.
	          Uri uri = Uri.parse("market://search?q=exampledev");
		        Intent it = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(it);
	          return true;
	      default:
	        // Item ids that are not handled here are passed to the framework.
	        return super.onOptionsItemSelected(item);
	      }
	    }

}
