/*
 * Intercepts link taps in a WebView and turns audio and video links into action dialogs instead of
 * page loads. For a URL ending in .mp3, a dialog offers play, save, a title broadcast and a
 * ringtone download. Each of these buttons strips the first of six host prefixes the URL contains,
 * turns only %20 into a space, and uses the result as a file name or title. Play and ringtone
 * first pass the name through isInDownloads, which keeps the target inside the downloads folder on
 * external storage. Links ending in .mp4 get a watch-or-favourite dialog, one link prefix opens in
 * an outside app, and every other URL falls through to the default handling, while onLoadResource
 * and onPageFinished share the progressDialog field to show one loading dialog per page.
 */
package com.midelor.hitbox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Installed as a WebView's client; the view passed to each callback supplies the Context used for
 * dialogs, intents, services and the database.
 */
public class customclient extends WebViewClient {
	
	/**
	 * Non-null only between the first resource load of a page and a successful dismiss in
	 * onPageFinished; that null check is what keeps one loading dialog per page rather than one
	 * per resource.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Tests the suffix before the prefix, so a .mp3 or .mp4 link is never opened in an outside app
	 * even if it also starts with that prefix. A URL such as one ending in .mp3?x=1 does not end
	 * with .mp3 and so reaches the default handling.
	 */
	@Override
	 public boolean shouldOverrideUrlLoading(WebView view, String url)
     {
	//for music files mp3
	if(url.endsWith(".mp3")){
		// A new dialog is built on every tap, and the listeners below capture url and this dialog,
		// so each button acts on the link that opened it.
		final Dialog dialog = new Dialog(view.getContext());
		dialog.setContentView(R.layout.dialog);
		dialog.setTitle("Choose Action");
		// Cancelable, so Back closes the dialog without running any action.
		dialog.setCancelable(true);
		Button button = (Button) dialog.findViewById(R.id.play);
		button.setOnClickListener(new View.OnClickListener() {
        	// Plays the track from the downloads folder if it is there, otherwise starts a local
        	// download of it.
        	public void onClick(View v) {
            	//if sd card is mounted write to sd card
        		String exStorageState = Environment.getExternalStorageState();
            	// Only the fully mounted state passes; a read-only or absent card shows the toast
            	// below and leaves the dialog open.
            	if(Environment.MEDIA_MOUNTED.equals(exStorageState)){
            	
        		// The prefixes are tested in this order and the first one found wins; a URL that
        		// contains none of them does nothing and leaves the dialog open.
        		String dropus = "http://dl.dropbox.com/u/1000001/music/";//us
        		String dropus2 = "http://dl.dropbox.com/u/1000002/music/";//us
        		String dropus3 = "http://media-files.example/music/";//us
        		String dropuk = "http://dl.dropbox.com/u/1000003/uk/";//uk
        		String dropuk2 = "http://dl.dropbox.com/u/1000004/uk/";//uk
        		String dropuk3 = "http://www.singles-host.example/musicsingles/uk/";//uk
        		// contains, not startsWith, so a prefix found anywhere in the URL selects the
        		// branch.
        		if(url.contains(dropus))
        		{	
        			// replace removes every occurrence of the prefix, and only %20 is decoded, so
        			// other escapes such as %27 stay in the name. Example: the prefix followed by
        			// My%20Song.mp3 gives finalus "My Song.mp3", with the extension kept.
        			String result = url.replace(dropus, "");
        			String finalus = result.replace("%20", " ");
        			// A name that resolves outside the downloads folder, such as one containing
        			// ../, closes the dialog and stops here, before any file is looked up or any
        			// intent is sent.
        			if (!isInDownloads(finalus)) {
        				dialog.dismiss();
        				return;
        			}
        			Log.v("Client Operations", "Result "+finalus);

                    // The leading slash on the child is joined under the parent, so this is the
                    // same file that isInDownloads checked.
                    File file = new File(Environment.getExternalStorageDirectory() +"/MusicSingles/downloads", "/"+finalus);
                    String flink= file.getAbsolutePath();
                    // If the file exists it is handed to PlayerService by absolute path with pos
                    // set to -1, and no download is started.
                    if (file.exists()) {
                            Intent it = new Intent(view.getContext(), PlayerService.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("", flink);
                            bundle.putInt("pos", -1);
                            it.putExtras(bundle);
                            view.getContext().startService(it);
                            dialog.dismiss();
                    } else {
                    //not downloaded yet: download it first
                    Intent it = new Intent(view.getContext(),DownloadLocal.class);
                    // If the file is missing, DownloadLocal receives the original, still-encoded
                    // URL under URL and the decoded name, extension included, under NAME.
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", url);
                    bundle.putString("NAME", finalus);
                    it.putExtras(bundle);
                    // NEW_TASK lets startActivity work from a Context that is not an Activity;
                    // SINGLE_TOP reuses an instance already on top instead of stacking another
                    // one.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    view.getContext().startActivity(it);
                    // The dialog is dismissed on both paths, after the service or activity has
                    // been started.
                    dialog.dismiss();
                    }
        		}
        		else if(url.contains(dropus2))
        		{	
        			String result = url.replace(dropus2, "");
        			String finalus = result.replace("%20", " ");
        			if (!isInDownloads(finalus)) {
        				dialog.dismiss();
        				return;
        			}
        			Log.v("Client Operations", "Result "+finalus);

                    File file = new File(Environment.getExternalStorageDirectory() +"/MusicSingles/downloads", "/"+finalus);
                    String flink= file.getAbsolutePath();
                    if (file.exists()) {
                            Intent it = new Intent(view.getContext(), PlayerService.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("", flink);
                            bundle.putInt("pos", -1);
                            it.putExtras(bundle);
                            view.getContext().startService(it);
                            dialog.dismiss();
                    } else {
                    //not downloaded yet: download it first
                    Intent it = new Intent(view.getContext(),DownloadLocal.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", url);
                    bundle.putString("NAME", finalus);
                    it.putExtras(bundle);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    view.getContext().startActivity(it);
                    dialog.dismiss();
                    }
        		}
        		else if(url.contains(dropus3))
        		{	
        			// This prefix has a different host but the same path handling, so a name taken
        			// from it lands in the same downloads folder.
        			String result = url.replace(dropus3, "");
        			String finalus = result.replace("%20", " ");
        			if (!isInDownloads(finalus)) {
        				dialog.dismiss();
        				return;
        			}
        			Log.v("Client Operations", "Result "+finalus);

                    File file = new File(Environment.getExternalStorageDirectory() +"/MusicSingles/downloads", "/"+finalus);
                    String flink= file.getAbsolutePath();
                    if (file.exists()) {
                            Intent it = new Intent(view.getContext(), PlayerService.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("", flink);
                            bundle.putInt("pos", -1);
                            it.putExtras(bundle);
                            view.getContext().startService(it);
                            dialog.dismiss();
                    } else {
                    //not downloaded yet: download it first
                    Intent it = new Intent(view.getContext(),DownloadLocal.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", url);
                    bundle.putString("NAME", finalus);
                    it.putExtras(bundle);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    view.getContext().startActivity(it);
                    dialog.dismiss();
                    }
        		}
        		else if(url.contains(dropuk))
        		{	
        			String result = url.replace(dropuk, "");
        			String finalus = result.replace("%20", " ");
        			if (!isInDownloads(finalus)) {
        				dialog.dismiss();
        				return;
        			}
        			Log.v("Client Operations", "Result "+finalus);

                    File file = new File(Environment.getExternalStorageDirectory() +"/MusicSingles/downloads", "/"+finalus);
                    String flink= file.getAbsolutePath();
                    if (file.exists()) {
                            Intent it = new Intent(view.getContext(), PlayerService.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("", flink);
                            bundle.putInt("pos", -1);
                            it.putExtras(bundle);
                            view.getContext().startService(it);
                            dialog.dismiss();
                    } else {
                    //not downloaded yet: download it first
                    Intent it = new Intent(view.getContext(),DownloadLocal.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", url);
                    bundle.putString("NAME", finalus);
                    it.putExtras(bundle);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    view.getContext().startActivity(it);
                    dialog.dismiss();
                    }
        		}
        		else if(url.contains(dropuk2))
        		{	
        			String result = url.replace(dropuk2, "");
        			String finalus = result.replace("%20", " ");
        			if (!isInDownloads(finalus)) {
        				dialog.dismiss();
        				return;
        			}
        			Log.v("Client Operations", "Result "+finalus);

                    File file = new File(Environment.getExternalStorageDirectory() +"/MusicSingles/downloads", "/"+finalus);
                    String flink= file.getAbsolutePath();
                    if (file.exists()) {
                            Intent it = new Intent(view.getContext(), PlayerService.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("", flink);
                            bundle.putInt("pos", -1);
                            it.putExtras(bundle);
                            view.getContext().startService(it);
                            dialog.dismiss();
                    } else {
                    //not downloaded yet: download it first
                    Intent it = new Intent(view.getContext(),DownloadLocal.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", url);
                    bundle.putString("NAME", finalus);
                    it.putExtras(bundle);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    view.getContext().startActivity(it);
                    dialog.dismiss();
                    }
        		}
        		else if(url.contains(dropuk3))
        		{	
        			String result = url.replace(dropuk3, "");
        			String finalus = result.replace("%20", " ");
        			if (!isInDownloads(finalus)) {
        				dialog.dismiss();
        				return;
        			}
        			Log.v("Client Operations", "Result "+finalus);

                    File file = new File(Environment.getExternalStorageDirectory() +"/MusicSingles/downloads", "/"+finalus);
                    String flink= file.getAbsolutePath();
                    if (file.exists()) {
                            Intent it = new Intent(view.getContext(), PlayerService.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("", flink);
                            bundle.putInt("pos", -1);
                            it.putExtras(bundle);
                            view.getContext().startService(it);
                            dialog.dismiss();
                    } else {
                    //not downloaded yet: download it first
                    Intent it = new Intent(view.getContext(),DownloadLocal.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", url);
                    bundle.putString("NAME", finalus);
                    it.putExtras(bundle);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    view.getContext().startActivity(it);
                    dialog.dismiss();
                    }
        		}
            	}
            	else{
            		// Nothing is dismissed here, so the user can tap Play again once the card is
            		// available.
            		Toast.makeText(view.getContext(), "SD Card Not Installed or Busy.", Toast.LENGTH_SHORT).show();
            	}
            	}

			});
		// Saves the track as an audio favourite. Unlike Play it also strips .mp3, so My%20Song.mp3
		// becomes the title "My Song". It makes no mount or isInDownloads check, because no file
		// path is built from the name.
		Button Save = (Button) dialog.findViewById(R.id.save);
		Save.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	String dropus = "http://dl.dropbox.com/u/1000001/music/";//us
	        	String dropus2 = "http://dl.dropbox.com/u/1000002/music/";//us
	        	String dropus3 = "http://media-files.example/music/";//us
	        	String dropuk = "http://dl.dropbox.com/u/1000003/uk/";//uk
	        	String dropuk2 = "http://dl.dropbox.com/u/1000004/uk/";//uk
	        	String dropuk3 = "http://www.singles-host.example/musicsingles/uk/";//uk
	            if(url.contains(dropus))
	            {
	            	String tmpStringus= url.replace(dropus, "");
					// Every ".mp3" is removed, not only a trailing one, so a.mp3b.mp3 becomes
					// "ab".
					String tmpStringus2= tmpStringus.replace(".mp3", "");
					String finalus= tmpStringus2.replace("%20", " ");
					// Each save opens and closes its own DBAdapter; insertfav gets the decoded
					// title and the full original URL.
					DBAdapter db = new DBAdapter(view.getContext());
	    			db.open();
	    			db.insertfav(finalus, url); 
	    			db.close();
	            }
	            else if(url.contains(dropus2))
	            {
	            	String tmpStringus= url.replace(dropus2, "");
					String tmpStringus2= tmpStringus.replace(".mp3", "");
					String finalus= tmpStringus2.replace("%20", " ");
					DBAdapter db = new DBAdapter(view.getContext());
	    			db.open();
	    			db.insertfav(finalus, url); 
	    			db.close();
	            }
	            else if(url.contains(dropus3))
	            {
	            	String tmpStringus= url.replace(dropus3, "");
					String tmpStringus2= tmpStringus.replace(".mp3", "");
					String finalus= tmpStringus2.replace("%20", " ");
					DBAdapter db = new DBAdapter(view.getContext());
	    			db.open();
	    			db.insertfav(finalus, url); 
	    			db.close();
	            }
				else if(url.contains(dropuk))
				{
					String tmpStringuk= url.replace(dropuk, "");
					String tmpStringuk2= tmpStringuk.replace(".mp3", "");
					String finaluk= tmpStringuk2.replace("%20", " ");
					DBAdapter db = new DBAdapter(view.getContext());
	    			db.open();
	    			db.insertfav(finaluk, url); 
	    			db.close();
				}
                else if(url.contains(dropuk2))
                {
                    String tmpStringuk= url.replace(dropuk2, "");
                    String tmpStringuk2= tmpStringuk.replace(".mp3", "");
                    String finaluk= tmpStringuk2.replace("%20", " ");
                    DBAdapter db = new DBAdapter(view.getContext());
                    db.open();
                    db.insertfav(finaluk, url);
                    db.close();
                }
                else if(url.contains(dropuk3))
                {
                    String tmpStringuk= url.replace(dropuk3, "");
                    String tmpStringuk2= tmpStringuk.replace(".mp3", "");
                    String finaluk= tmpStringuk2.replace("%20", " ");
                    DBAdapter db = new DBAdapter(view.getContext());
                    db.open();
                    db.insertfav(finaluk, url);
                    db.close();
                }
                else
                {
                    // Nothing was saved: like Play, a URL of another host leaves the dialog open.
                    return;
                }
		        // Reached only after one of the six branches has saved, so the success toast and
		        // the dismiss never follow an unmatched URL.
		        Toast.makeText(view.getContext(), "Successfully Saved!", Toast.LENGTH_SHORT).show();
		        dialog.dismiss();
        	}	
        });
		
		// Derives the same title as Save and broadcasts it through broadCast. With no matching
		// prefix nothing is sent and the dialog stays open.
		Button youtube = (Button) dialog.findViewById(R.id.youtube);
		youtube.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        	String dropus = "http://dl.dropbox.com/u/1000001/music/";//us
        	String dropus2 = "http://dl.dropbox.com/u/1000002/music/";//us
        	String dropus3 = "http://media-files.example/music/";//us
        	String dropuk = "http://dl.dropbox.com/u/1000003/uk/";//uk
        	String dropuk2 = "http://dl.dropbox.com/u/1000004/uk/";//uk
        	String dropuk3 = "http://www.singles-host.example/musicsingles/uk/";//uk
            if(url.contains(dropus))
            {
            	String tmpStringus= url.replace(dropus, "");
				String tmpStringus2= tmpStringus.replace(".mp3", "");
				String title= tmpStringus2.replace("%20", " ");
				Log.d("Client", title);
				// The title goes out before the dialog closes; sendBroadcast does not wait for the
				// receiver.
				broadCast(view.getContext(), title);
				dialog.dismiss();
            }
            else if(url.contains(dropus2))
            {
            	String tmpStringus= url.replace(dropus2, "");
				String tmpStringus2= tmpStringus.replace(".mp3", "");
				String title= tmpStringus2.replace("%20", " ");
				Log.d("Client", title);
				broadCast(view.getContext(), title);
				dialog.dismiss();
            }
            else if(url.contains(dropus3))
            {
            	String tmpStringus= url.replace(dropus3, "");
				String tmpStringus2= tmpStringus.replace(".mp3", "");
				String title= tmpStringus2.replace("%20", " ");
				Log.d("Client", title);
				broadCast(view.getContext(), title);
				dialog.dismiss();
            }
			else if(url.contains(dropuk))
			{
				String tmpStringuk= url.replace(dropuk, "");
				String tmpStringuk2= tmpStringuk.replace(".mp3", "");
				String title= tmpStringuk2.replace("%20", " ");
				Log.d("Client", title);
				broadCast(view.getContext(), title);
				dialog.dismiss();
			}
            else if(url.contains(dropuk2))
            {
                String tmpStringuk= url.replace(dropuk2, "");
                String tmpStringuk2= tmpStringuk.replace(".mp3", "");
                String title= tmpStringuk2.replace("%20", " ");
                Log.d("Client", title);
                broadCast(view.getContext(), title);
                dialog.dismiss();
            }
            else if(url.contains(dropuk3))
            {
                String tmpStringuk= url.replace(dropuk3, "");
                String tmpStringuk2= tmpStringuk.replace(".mp3", "");
                String title= tmpStringuk2.replace("%20", " ");
                Log.d("Client", title);
                broadCast(view.getContext(), title);
                dialog.dismiss();
            }
        	} 
        });
		
		// Starts the Download activity for the track, guarded by the same mount and isInDownloads
		// checks as Play. It does not look for an existing copy first.
		Button ringtone = (Button) dialog.findViewById(R.id.ringtone);
		ringtone.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
        		//if sd card is mounted write to sd card
        		String exStorageState = Environment.getExternalStorageState();
            	if(Environment.MEDIA_MOUNTED.equals(exStorageState)){
        	
        	String dropus = "http://dl.dropbox.com/u/1000001/music/";//us
        	String dropus2 = "http://dl.dropbox.com/u/1000002/music/";//us
        	String dropus3 = "http://media-files.example/music/";//us
        	String dropuk = "http://dl.dropbox.com/u/1000003/uk/";//uk
        	String dropuk2 = "http://dl.dropbox.com/u/1000004/uk/";//uk
        	String dropuk3 = "http://www.singles-host.example/musicsingles/uk/";//uk
			 if(url.contains(dropus))
	            {
	            	String result= url.replace(dropus, "");
					String finalus = result.replace("%20", " ");
					if (!isInDownloads(finalus)) {
						dialog.dismiss();
						return;
					}
					// The extras use the same URL and NAME keys as the DownloadLocal intent, and
					// the name still carries .mp3.
					Intent it = new Intent(view.getContext(),Download.class);
					Bundle bundle = new Bundle();
					bundle.putString("URL", url);
					bundle.putString("NAME", finalus);
					it.putExtras(bundle);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					view.getContext().startActivity(it);
					dialog.dismiss();	
			 }
			 else if(url.contains(dropus2))
	            {
	            	String result= url.replace(dropus2, "");
					String finalus = result.replace("%20", " ");
					if (!isInDownloads(finalus)) {
						dialog.dismiss();
						return;
					}
					Intent it = new Intent(view.getContext(),Download.class);
					Bundle bundle = new Bundle();
					bundle.putString("URL", url);
					bundle.putString("NAME", finalus);
					it.putExtras(bundle);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					view.getContext().startActivity(it);
					dialog.dismiss();	
			 }
			 else if(url.contains(dropus3))
	            {
	            	String result= url.replace(dropus3, "");
					String finalus = result.replace("%20", " ");
					if (!isInDownloads(finalus)) {
						dialog.dismiss();
						return;
					}
					Intent it = new Intent(view.getContext(),Download.class);
					Bundle bundle = new Bundle();
					bundle.putString("URL", url);
					bundle.putString("NAME", finalus);
					it.putExtras(bundle);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					view.getContext().startActivity(it);
					dialog.dismiss();	
			 }
			 else if(url.contains(dropuk))
			 {
				 String result= url.replace(dropuk, "");
					String finalus = result.replace("%20", " ");
					if (!isInDownloads(finalus)) {
						dialog.dismiss();
						return;
					}
					Intent it = new Intent(view.getContext(),Download.class);
					Bundle bundle = new Bundle();
					bundle.putString("URL", url);
					bundle.putString("NAME", finalus);
					it.putExtras(bundle);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					view.getContext().startActivity(it);
					dialog.dismiss();	
			 }
            else if(url.contains(dropuk2))
            {
                String result= url.replace(dropuk2, "");
                String finalus = result.replace("%20", " ");
                if (!isInDownloads(finalus)) {
                    dialog.dismiss();
                    return;
                }
                Intent it = new Intent(view.getContext(),Download.class);
                Bundle bundle = new Bundle();
                bundle.putString("URL", url);
                bundle.putString("NAME", finalus);
                it.putExtras(bundle);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                view.getContext().startActivity(it);
                dialog.dismiss();
            }
            else if(url.contains(dropuk3))
            {
                String result= url.replace(dropuk3, "");
                String finalus = result.replace("%20", " ");
                if (!isInDownloads(finalus)) {
                    dialog.dismiss();
                    return;
                }
                Intent it = new Intent(view.getContext(),Download.class);
                Bundle bundle = new Bundle();
                bundle.putString("URL", url);
                bundle.putString("NAME", finalus);
                it.putExtras(bundle);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                view.getContext().startActivity(it);
                dialog.dismiss();
            }
            	}
            	else{
            		// As with Play, the dialog stays open when storage is not mounted.
            		Toast.makeText(view.getContext(), "SD Card Not Installed or Busy.", Toast.LENGTH_SHORT).show();
            	}
         }
         }
		);
		// Shown only after all four listeners are attached, so no button can be tapped without its
		// handler.
		dialog.show();
		}
	
	//for video files mp4
	else if(url.endsWith(".mp4")){
		// Video links use a second layout with two buttons, watch and add to favourites, and the
		// same cancel behaviour as the audio dialog.
		final Dialog dialog = new Dialog(view.getContext());
		dialog.setContentView(R.layout.dialogaction);
		dialog.setTitle("Choose Action");
		dialog.setCancelable(true);
		Button button = (Button) dialog.findViewById(R.id.watch);
		button.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// stopService ends PlayerService, if it is running, before the video player opens.
        		Intent disable = new Intent(view.getContext(), PlayerService.class);
        		view.getContext().stopService(disable);
        		// The stream URL goes to an outside player, and the WebView itself loads nothing.
        		Intent it = new Intent(Intent.ACTION_VIEW);
            	Uri uri = Uri.parse(url);       	 
            	it.setDataAndType(uri,"video/mp4" );
            	// The chooser lists the apps that handle video/mp4 for this URI; the dialog closes
            	// after the chooser is launched.
            	view.getContext().startActivity(Intent.createChooser(it, "Choose media Player"));	     	
            	dialog.dismiss(); 
        	}
			});
		Button addf = (Button) dialog.findViewById(R.id.addf);
		addf.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Only this one prefix is stripped, so a clip from any other host keeps its whole
	        	// URL as its title, minus .mp4 and with %20 decoded.
	        	String clips = "http://dl.dropbox.com/u/1000005/videoclips/";
	        	String tmpString= url.replace(clips, "");
	            String tmpString2= tmpString.replace(".mp4", "");
	            String title= tmpString2.replace("%20", " ");
            	DBAdapter db = new DBAdapter(view.getContext());
    			db.open();
    			// Stored with insertVideo, apart from the audio favourites that insertfav writes.
    			db.insertVideo(title, url); 
    			db.close();
    		Toast.makeText(view.getContext(), "Added to Favorites!", Toast.LENGTH_SHORT).show();
    		dialog.dismiss();
        	}	
        });
		dialog.show();
	}
	
	//for amazon links
	else if(url.startsWith("http://www.amazon.com")) {
            // Links with this prefix open in an outside app via ACTION_VIEW instead of inside the
            // WebView.
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            view.getContext().startActivity(it);
    }

    else {
        // URLs not handled above use the base class result, which by default lets the WebView load
        // them itself.
        return super.shouldOverrideUrlLoading(view, url);
    }
    // Returning true tells the WebView the URL was handled here; this covers both dialog branches
    // and the outside-app branch.
    return true;
     }
           
	/**
	 * Called for each resource a page loads. Only the first call of a page finds progressDialog
	 * null and shows the dialog; later calls do nothing.
	 */
	public void onLoadResource(WebView view, String url) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(view.getContext());
            progressDialog.setTitle("");
    		progressDialog.setMessage("Loading...");
    		// Not cancelable, so only onPageFinished can close the loading dialog.
    		progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void onPageFinished(WebView view, String url) {
    	// Any exception from dismiss is logged and swallowed. The field then stays set, so later
    	// loads build no new dialog until a dismiss succeeds.
    	try{
	    	if (progressDialog != null && progressDialog.isShowing()) {
	            progressDialog.dismiss();
	            // Clearing the field lets the first resource load of the next page create a new
	            // dialog.
	            progressDialog = null;
	        }
    	}
    	catch (Exception exception)
	    {
	        Log.d("Progress Dialog", "Error again on dismissing the dialog");
	    }
    }   
    
    /**
     * Splits on the space character only and joins the pieces, so "My  Song x" becomes "MySongx",
     * while tabs and other whitespace stay. Runs of spaces give no empty tokens, because
     * delimiters are not returned.
     */
    public String removeSpaces(String s) {
    StringTokenizer st = new StringTokenizer(s," ",false);
    String t="";
      while (st.hasMoreElements()) t += st.nextElement();
      return t;
    }
    /**
     * Resolves both paths canonically, which collapses .. and follows symbolic links, then accepts
     * the name only if the result starts with the base path plus a separator. Example: "a.mp3"
     * resolves to base/a.mp3 and passes, while "../x.mp3" resolves to the folder above and fails.
     * Any IOException while resolving counts as outside.
     */
    private static boolean isInDownloads(String name) {
        File base = new File(Environment.getExternalStorageDirectory() + "/MusicSingles/downloads");
        try {
            String basePath = base.getCanonicalPath();
            // The added separator stops a sibling folder whose name only begins with downloads,
            // such as downloads2, from matching the base path.
            return new File(base, name).getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    private void broadCast(Context c, String add)
    {
    // An explicit intent is delivered to the MyReceiver component, and the title rides under the
    // Data key.
    Intent intent = new Intent(c, MyReceiver.class);
    intent.putExtra("Data", add);
    c.sendBroadcast( intent );
    Log.v("Search Broadcast","Available!"); 
    }

}
