/*
 * Handles update broadcasts for the regular-size widget by asking WidgetRenderer to check weather
 * for all given ids and then rendering each one, with false as the big-widget flag throughout; the
 * enable, disable and delete callbacks only log.
 */
package com.welrerio.panguso.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.util.Log;

import unnamed.WidgetRenderer;

public class Provider extends AppWidgetProvider {

    static private String TAG = "Provider";

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.d(TAG, "onDeleted ");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(TAG, "onDisabled ");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(TAG, "onEnabled ");
    }    
    
    @Override
    public void onUpdate(final Context context,
                         AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(TAG, "onUpdate ");
        
        // Unlike BigProvider, this update starts no WidgetService news check.
        WidgetRenderer.startWeatherCheck(context, appWidgetIds, false);
        
        // Each id is rendered on its own call, with false as the big-widget flag.
        for (int appWidgetId : appWidgetIds) {
            WidgetRenderer.updateWidget(context, appWidgetManager, appWidgetId, false);
        }
    }
}
