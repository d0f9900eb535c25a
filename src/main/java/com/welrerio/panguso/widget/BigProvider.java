/*
 * Handles update broadcasts for the large widget. For all given ids it asks WidgetRenderer to
 * check weather with the big flag set, then starts WidgetService with a news check request for the
 * same ids, and finally renders each widget in turn.
 */
package com.welrerio.panguso.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import unnamed.WidgetRenderer;

public class BigProvider extends AppWidgetProvider {

    static private String TAG = "BigProvider";

    @Override
    public void onUpdate(final Context context,
                         AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(TAG, "onUpdate ");
        
        // The true argument marks these ids as big widgets; Provider makes the same call with
        // false.
        WidgetRenderer.startWeatherCheck(context, appWidgetIds, true);
        
        if (null != context) {
            Intent newIntent = new Intent();
            // Current time plus a random fraction gives each request its own data URI.
            String suffix = "" + System.currentTimeMillis() + Math.random();        
            newIntent.setClass(context, WidgetService.class);
            newIntent.setData(Uri.parse("com.welrerio.panguso.Action.CheckLoadWidgetNews1" + suffix));
            // WidgetService.onStart dispatches on this "Act" extra, and its CheckLoadWidgetNews
            // branch reads the id array and big flag back out.
            newIntent.putExtra("Act", "com.welrerio.panguso.Action.CheckLoadWidgetNews");
            newIntent.putExtra("multi_widgetid", appWidgetIds);
            newIntent.putExtra("big_widget", true);
                       
            context.startService(newIntent); 
        }
        
                
        for (int appWidgetId : appWidgetIds) {
            WidgetRenderer.updateWidget(context, appWidgetManager, appWidgetId, true);
        }
    }    

    
}
