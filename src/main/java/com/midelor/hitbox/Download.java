/*
 * Downloads one audio file named by the launching intent into the MusicSingles/downloads folder on
 * external storage, then offers to open it in the ringtone editor or set it as the default
 * ringtone. If the file already exists, onCreate skips straight to that choice. Otherwise it shows
 * a progress dialog and calls checkhealth, whose worker thread probes the URL and its mirror hosts
 * with getResponseCode. The worker reports back through two handlers on the main thread: mHandler
 * starts DownloadFileAsync with urlfinal, and mHandler2 shows a failure toast and closes. A
 * finished download is recorded through DBAdapter before the choice dialog appears.
 */
package com.midelor.hitbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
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

public class Download extends Activity {

    private static final int REQUEST_CODE_EDIT = 1;

    /**
     * Every file lookup joins name to the downloads folder.
     */
    String name;
    /**
     * Holds whichever URL answered 200. The worker thread writes it before sending the message
     * whose handler reads it.
     */
    String urlfinal;
    /**
     * Status codes from the probes: report for the given URL, the others for each mirror attempt.
     * As fields they keep their earlier value when a probe throws; that value starts at 0, which
     * never equals 200, so a failed probe counts as not found.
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
     * Holds the indeterminate "Checking Server's Health" dialog shown in onCreate; whichever
     * handler runs dismisses it.
     */
    private ProgressDialog progressDialog;

       
    /**
     * The no-argument Handler is built with the activity on the main thread, so it binds to that
     * looper and handleMessage runs there even though checkhealth's thread sends the message. This
     * is the success path: close the health dialog and download from urlfinal.
     */
    Handler mHandler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
		    if (progressDialog != null) {
		      progressDialog.dismiss();
		    }
		    

		        startDownload(urlfinal);
		        
		  }
		};
		
	/**
	 * Failure path, sent when no probed URL returned 200: close the health dialog, tell the user,
	 * and end the activity.
	 */
	Handler mHandler2 = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
		    if (progressDialog != null) {
		      progressDialog.dismiss();
		    }
		    

		        Toast.makeText(getBaseContext(), "Sorry too much traffic at the moment. Please try again later.", Toast.LENGTH_SHORT).show();
		        Download.this.finish();	
		  }
		};
		
    
  
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	// matches() tests the whole string as a pattern, so only exactly "port" or "land" locks
    	// the screen; any other value leaves orientation to the system.
    	String orient = prefs.getString("orientation", "port");
    	
 		String isport = "port";
 		String island = "land";
 		
 		
 		
 		 if (orient.matches(isport)) {
 		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

 		 }
 		 
    	else if (orient.matches(island)) {
   		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

   		 }
         String url;
         // The intent must carry NAME and URL extras; getExtras() returns null when it has none.
         Bundle bundle = this.getIntent().getExtras();
         name = bundle.getString("NAME");
         url = bundle.getString("URL");
         
         // A file left by an earlier download skips the network entirely, and the user goes
         // straight to the editor-or-ringtone choice.
         File newFilefind = new File (Environment.getExternalStorageDirectory()+"/MusicSingles/downloads","/" + name );
         if(newFilefind.exists())
         {
        	 createAlertexists();
         }
         
        
         else{
        	 
         // The dialog stays up until a handler dismisses it; checkhealth returns at once after
         // starting its thread.
         progressDialog = ProgressDialog.show(Download.this, "Please Wait...",
 		        "Checking Server's Health", true);
         	checkhealth(url);
         	}
     }  
     
     /**
      * An AsyncTask instance can execute only once, so each download gets a new one.
      */
     private void startDownload(String url) {
    	 new DownloadFileAsync().execute(url);
      }
      
      /**
       * Id passed to showDialog and dismissDialog in DownloadFileAsync; mProgressDialog is the bar
       * that onProgressUpdate moves.
       */
      public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
      private ProgressDialog mProgressDialog;
      
      @Override
      protected Dialog onCreateDialog(int id) {
       switch (id) {
       case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
        // A horizontal ProgressDialog has a default maximum of 100, so the percentages from
        // doInBackground map straight onto the bar. It is not cancelable, so it stays until
        // onPostExecute dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Downloading file..");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        return mProgressDialog;
       default:
        return null;
       }
      }
      
      /**
       * Shown after a successful download: Yes opens the editor, No registers the file as the
       * default ringtone, and both paths end the activity.
       */
      private void createAlert(){
    	  
    	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		   builder.setMessage("Do you want to use the Ringtone Editor?")
    		          .setCancelable(false)
    		          .setPositiveButton("Yes i do", new DialogInterface.OnClickListener() {
    		              public void onClick(DialogInterface dialog, int id) {
    		     
    		                   Download.this.Ringedit();
    		         
    		                   dialog.cancel();
    		                   
    		              }
    		          })
    		          .setNegativeButton("No i dont", new DialogInterface.OnClickListener() {
    		              public void onClick(DialogInterface dialog, int id) {
    		                   Download.this.Setringt();
    		                   dialog.cancel();
    		              }
    		          });
    		   AlertDialog alert = builder.create();
    		   alert.show();
    	  
      }
      
      /**
       * Same choice as createAlert, for a file already on disk; this path makes no download and no
       * database insert.
       */
      private void createAlertexists(){
    	  
  	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		   builder.setMessage("File Already Exists!" + "\n" + "Do you want to use the Ringtone Editor?")
  		          .setCancelable(false)
  		          .setPositiveButton("Yes i do", new DialogInterface.OnClickListener() {
  		              public void onClick(DialogInterface dialog, int id) {
  		     
  		                   Download.this.Ringedit();
  		         
  		                   dialog.cancel();
  		                   
  		              }
  		          })
  		          .setNegativeButton("No i dont", new DialogInterface.OnClickListener() {
  		              public void onClick(DialogInterface dialog, int id) {
  		                   Download.this.Setringt();
  		                   dialog.cancel();
  		              }
  		          });
  		   AlertDialog alert = builder.create();
  		   alert.show();
  	  
    }      
      
	 /**
	  * Opens the file in the app's editor activity by explicit class name, with the absolute path
	  * as the intent data. The activity finishes right after, whether or not the launch succeeded.
	  */
	 public void Ringedit(){
	  	  
	  	  File newFile = new File (Environment.getExternalStorageDirectory()+"/MusicSingles/downloads","/" + name );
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
	      Download.this.finish();

	 }
	 /**
	  * Registers the file in MediaStore as a ringtone, notification and alarm sound but not music,
	  * then makes the new row the default phone ringtone. SIZE comes from newFile.length(), which
	  * is 0 for a missing file.
	  */
	 public void Setringt(){
		  File newFile = new File (Environment.getExternalStorageDirectory()+"/MusicSingles/downloads","/" + name );
		  
		  	  
		    ContentValues values = new ContentValues();
		    ContentResolver mCr;
		    mCr = getContentResolver();
		    
		    values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
		    
		    values.put(MediaStore.MediaColumns.TITLE, name);
		    
		    
		    final String MIME_TYPE = "audio/mpeg";
		    
		    values.put(MediaStore.MediaColumns.MIME_TYPE, MIME_TYPE);
		    values.put(MediaStore.MediaColumns.SIZE, newFile.length());
		    
		    values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
		    
		    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		    values.put(MediaStore.Audio.Media.IS_ALARM, true);
		    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		    
		    // getContentUriForPath picks the internal or external audio table from the path;
		    // insert returns the new row's URI or null.
		    final Uri uri = MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath());
		    final Uri newUri = mCr.insert(uri, values);
		    try {
		    	// A missing media row or any Throwable here ends with a failure toast. A null
		    	// URI would clear the ringtone.
		    	if (newUri == null)
		    		throw new IllegalStateException("No media row for " + name);
		    	RingtoneManager.setActualDefaultRingtoneUri(
		                this,
		                RingtoneManager.TYPE_RINGTONE,                 
		                newUri                 
		             );

		    	
		    }catch (Throwable t) {
		    	 
		        Log.d("RingSetup", "catch exception");
		        Toast.makeText(this, "Sorry, the ringtone could not be set.", Toast.LENGTH_SHORT).show();
		        Download.this.finish();
		        return;
		}
		    // Reached only after the ringtone was set; both outcomes end the activity.
		    Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
		    Download.this.finish();
	 }
    

    
    /**
     * Runs the transfer off the main thread. onPreExecute and onPostExecute run on the main thread
     * around doInBackground. The returned string is an error text, and null means success.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        
         
         @Override
         protected void onPreExecute() {
          super.onPreExecute();
          showDialog(DIALOG_DOWNLOAD_PROGRESS); //we call this to start the dialog
         }
        
         @Override
         protected String doInBackground(String... aurl) {
          int count;
         
          try {
           
           URL url = new URL(aurl[0]);
           URLConnection conexion = url.openConnection();
           conexion.connect();
          
           // getContentLength returns -1 when the server sends no length; then no progress is
           // published and the bar stays at 0.
           int lenghtOfFile = conexion.getContentLength();
  
           File newFile = new File (Environment.getExternalStorageDirectory()+"/MusicSingles/downloads");
           newFile.mkdirs();
  
           File outFile = new File(newFile, name);
           // Canonical paths resolve "..", so a name such as "../x.mp3" lands outside the folder
           // and is refused before any file is created. The trailing separator stops a sibling
           // folder whose name merely starts with "downloads" from passing the prefix test.
           String basePath = newFile.getCanonicalPath() + File.separator;
           if (!outFile.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
           }
           
           // A second connection carries the body. The first one only supplied the content length.
           // Both streams close on every path, and a failed copy deletes its partial file, which
           // a later try would otherwise take for a finished download.
           try (InputStream input = new BufferedInputStream(url.openStream());
           OutputStream output = new FileOutputStream(outFile)) {
           
           
        
           // Copies in 1024-byte chunks. With a 2,048,000-byte length, after 1,024,000 bytes
           // total*100/length is 50, published as "50". total is a long, so total*100 does not
           // overflow for large files.
           byte data[] = new byte[1024];
        
           long total = 0;
            
           while ((count = input.read(data)) != -1) {
            total += count;
           //here we post the progress, when the server gave a length
            if (lenghtOfFile > 0)
            publishProgress(""+(int)((total*100)/lenghtOfFile));
            output.write(data, 0, count);
           }
        
           output.flush();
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
          return null;
       
         }
         @Override
         protected void onProgressUpdate(String... values) {
          
          // values[0] is always a decimal integer string built in doInBackground.
          mProgressDialog.setProgress(Integer.parseInt(values[0]));
         }

         
         
         @Override
         
         protected void onPostExecute(String error) {
           
          // The dialog goes away on both outcomes before the result is checked.
          dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
          if (error != null) {
           Toast.makeText(Download.this, "Sorry, the download failed. Please try again later.", Toast.LENGTH_SHORT).show();
           Download.this.finish();
           return;
          }
      	File newFilefind = new File (Environment.getExternalStorageDirectory()+"/MusicSingles/downloads","/" + name );
      	String url = newFilefind.getAbsolutePath();
      	// The stored title drops ".mp3": "song.mp3" becomes "song", and DownloadList appends
      	// ".mp3" again to rebuild the file name. replace removes every occurrence, not only the
      	// suffix.
      	String tmpStringus2 = name.replace(".mp3", "");
      	
      	
      	// Opens, inserts and closes in that order; the row gets the title and the absolute path.
      	DBAdapter db = new DBAdapter(Download.this);
  	    db.open();
      	db.insertDownload(
  	        tmpStringus2,url
  			);
      		db.close();
  	    
  	    createAlert();
    	  	
         }

    }  
     /**
      * Sends one GET with a fixed browser-style User-Agent and returns the HTTP status,
      * disconnecting even when reading the status throws. Throws MalformedURLException for a bad
      * URL and IOException for network failures; the cast assumes an http or https URL.
      */
     public static int getResponseCode(String urlString) throws MalformedURLException,   
        IOException {  
    	  URL u = new URL(urlString);  
    	  HttpURLConnection huc =  (HttpURLConnection) u.openConnection();   
    	  huc.setRequestMethod("GET");   
    	  String test= "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)";
    	  huc.setRequestProperty("User-Agent",test); 
    	  huc.connect();   
    	  try {
    	   return huc.getResponseCode();   
    	  } finally {
    	   huc.disconnect();
    	  }
    }  
      /**
       * Probes check, then up to two mirror URLs made by swapping its host prefix, on a new thread
       * so network I/O stays off the main thread. Each run sends exactly one handler message:
       * mHandler after the first URL that answers 200, or mHandler2 when none does.
       */
      public void checkhealth(final String check){
    	  
          // Fire off a thread to do some work that we shouldn't do directly in the UI thread
          Thread t = new Thread() {
              public void run() {
              	
              // The prefixes form two families of three; a URL containing one prefix is retried by
              // replacing it with the other prefixes of its family, in the order the branches
              // list.
              final String dropus = "http://dl.dropbox.com/u/1000001/music/";
            	final String dropus2 = "http://dl.dropbox.com/u/1000002/music/";
            	final String dropus3 = "http://cdnhost.example/music/";
            	final String dropuk = "http://dl.dropbox.com/u/1000003/uk/";
            	final String dropuk2 = "http://dl.dropbox.com/u/1000004/uk/";
            	final String dropuk3 = "http://www.sampledev.example/musicsingles/uk/";
              	String tmpStringus;

              	
              	try {
      				report = getResponseCode(check);
      				String rp = Integer.toString(report);
      				Log.d("Web Report" , rp);
      			   	
      				
      				
      			} catch (MalformedURLException e) {
      				e.printStackTrace();
      			} catch (IOException e) {
      				e.printStackTrace();
      			}
      	    	if (report == HttpURLConnection.HTTP_OK){
      	    		// urlfinal is set before the message goes out, so the handler on the main
      	    		// thread reads the chosen URL.
      	    		urlfinal = check;
      	    		   mHandler.sendEmptyMessage(0);
      	    		    Log.d("FavList" , "Music File found");

      	    } else if (report != HttpURLConnection.HTTP_OK){
      	    	
      	    	// Fall back to the mirror hosts of the same file
      	    	if (check.contains(dropuk)) { 
      		    	// Example: a URL on dropuk is tried next with dropuk2 in its place, then with
      		    	// dropuk3; a URL on dropuk2 goes to dropuk, then dropuk3. No branch matches
      		    	// dropus3 or dropuk3, so URLs on those hosts get no retry.
      		    	tmpStringus = check.replace(dropuk, dropuk2);
      		    	Log.d("FavList" , "dropuk2 Search");
      					try {
      						report4 = getResponseCode(tmpStringus);
      					} catch (MalformedURLException e) {
      						e.printStackTrace();
      					} catch (IOException e) {
      						e.printStackTrace();
      					}
      					if(report4 == HttpURLConnection.HTTP_OK){
      						urlfinal = tmpStringus;
                	    		   mHandler.sendEmptyMessage(0);
                	    		    Log.d("FavList" , "Music File found");
      					}
      					else{
      						
      						tmpStringus = check.replace(dropuk, dropuk3);
      						Log.d("FavList" , "dropuk3 Search");
       						try {
       							report6 = getResponseCode(tmpStringus);
       						} catch (MalformedURLException e) {
       							e.printStackTrace();
       						} catch (IOException e) {
       							e.printStackTrace();
       						}
       						if(report6 == HttpURLConnection.HTTP_OK){
       							urlfinal = tmpStringus;
                    	    		   mHandler.sendEmptyMessage(0);
                    	    		    Log.d("FavList" , "Music File found");
       						
       					}else {
      						// All three URLs of this family failed.
      						mHandler2.sendEmptyMessage(0);
  	      	    		    Log.d("FavList" , "Music File NOT found");
      						}
      				}
      		    }else if (check.contains(dropuk2)) { 
      		    	 	tmpStringus = check.replace(dropuk2, dropuk);
      		    	 	Log.d("FavList" , "dropuk Search");
      					try {
      						report5 = getResponseCode(tmpStringus);
      					} catch (MalformedURLException e) {
      						e.printStackTrace();
      					} catch (IOException e) {
      						e.printStackTrace();
      					}
      					if(report5 == HttpURLConnection.HTTP_OK){
      						urlfinal = tmpStringus;
                	    		   mHandler.sendEmptyMessage(0);
                	    		    Log.d("FavList" , "Music File found");
      					}
      					else{
      						tmpStringus = check.replace(dropuk2, dropuk3);
      						Log.d("FavList" , "dropuk3 Search");
       						try {
       							report7 = getResponseCode(tmpStringus);
       						} catch (MalformedURLException e) {
       							e.printStackTrace();
       						} catch (IOException e) {
       							e.printStackTrace();
       						}
       						if(report7 == HttpURLConnection.HTTP_OK){
       							urlfinal = tmpStringus;
                    	    		   mHandler.sendEmptyMessage(0);
                    	    		    Log.d("FavList" , "Music File found");
       						
       					}else{
      						mHandler2.sendEmptyMessage(0);
  	      	    		    Log.d("FavList" , "Music File NOT found");
      					}
      				}
      		    }else if (check.contains(dropus)) { 
    		    	 	tmpStringus = check.replace(dropus, dropus2);
    		    	 	Log.d("FavList" , "dropus Search");
    					try {
    						report2 = getResponseCode(tmpStringus);
    					} catch (MalformedURLException e) {
    						e.printStackTrace();
    					} catch (IOException e) {
    						e.printStackTrace();
    					}
    					if(report2 == HttpURLConnection.HTTP_OK){
    						urlfinal = tmpStringus;
              	    		   mHandler.sendEmptyMessage(0);
              	    		    Log.d("FavList" , "Music File found");
    					}
    					else{
    						tmpStringus = check.replace(dropus, dropus3);
    						Log.d("FavList" , "dropus3 Search");
     						try {
     							report8 = getResponseCode(tmpStringus);
     						} catch (MalformedURLException e) {
     							e.printStackTrace();
     						} catch (IOException e) {
     							e.printStackTrace();
     						}
     						if(report8 == HttpURLConnection.HTTP_OK){
     							urlfinal = tmpStringus;
                  	    		   mHandler.sendEmptyMessage(0);
                  	    		    Log.d("FavList" , "Music File found");
     					}else{
     						mHandler2.sendEmptyMessage(0);
 	      	    		    Log.d("FavList" , "Music File NOT found");
    					}
    				}
    		    }else if (check.contains(dropus2)) { 
	    		    	 	tmpStringus = check.replace(dropus2, dropus);
	    		    	 	Log.d("FavList" , "dropu2 Search");
	    					try {
	    						report3 = getResponseCode(tmpStringus);
	    					} catch (MalformedURLException e) {
	    						e.printStackTrace();
	    					} catch (IOException e) {
	    						e.printStackTrace();
	    					}
	    					if(report3 == HttpURLConnection.HTTP_OK){
	    						urlfinal = tmpStringus;
	              	    		   mHandler.sendEmptyMessage(0);
	              	    		    Log.d("FavList" , "Music File found");
	    					}
	    					else{
	    						tmpStringus = check.replace(dropus2, dropus3);
	    						Log.d("FavList" , "dropus3 Search");
	     						try {
	     							report9 = getResponseCode(tmpStringus);
	     						} catch (MalformedURLException e) {
	     							e.printStackTrace();
	     						} catch (IOException e) {
	     							e.printStackTrace();
	     						}
	     						if(report9 == HttpURLConnection.HTTP_OK){
	     							urlfinal = tmpStringus;
	                  	    		   mHandler.sendEmptyMessage(0);
	                  	    		    Log.d("FavList" , "Music File found");
	     					}else{
	     						mHandler2.sendEmptyMessage(0);
	 	      	    		    Log.d("FavList" , "Music File NOT found");
	    					}
	    				}
	    		    }else{
	    		    	// No mirror is known for this host.
	    		    	mHandler2.sendEmptyMessage(0);
	    		    }
				
      	    }
              	
              }
          };
          t.start();
      }
}
