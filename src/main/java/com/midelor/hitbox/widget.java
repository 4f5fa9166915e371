/*
 * Ties a home-screen widget to UpdateService: each update request from the system starts the
 * service, and disabling the last widget instance stops it. The ids passed to onUpdate are not
 * forwarded, so the service receives a plain intent with no extras.
 */
package com.midelor.hitbox;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class widget extends AppWidgetProvider
{

    @Override

    public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) 
    {
	
    	  // Calling startService on a service that is already running delivers the intent to it
    	  // and does not create a second instance.
    	  Intent widgetUpdateIntent = new Intent(context, UpdateService.class);
          context.startService(widgetUpdateIntent);
             
    }
    
        @Override
    
        public void onDisabled(Context context) 
        {
        	// Removing the last widget instance stops the service.
        	Intent widgetUpdateIntentstop = new Intent(context, UpdateService.class);
        	context.stopService(widgetUpdateIntentstop);
        }
    
}
