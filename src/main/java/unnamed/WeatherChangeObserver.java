/*
 * Content observer that, on a weather change, redraws each widget in the service's pending weather
 * list and then empties the list. Any error is logged and swallowed.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.welrerio.panguso.widget.WidgetService;

import java.util.ArrayList;

public final class WeatherChangeObserver extends ContentObserver {

    private WidgetService service;

    public WeatherChangeObserver(WidgetService s, Handler h) {
        super(h);
        service = s;
    }

    public final void onChange(boolean selfChange) {
        Log.d(WidgetService.getTag(), "widget weather changed.");
        try {
            for (final WidgetEntry e : (ArrayList<WidgetEntry>) service.pendingWeatherRequests) {
                final AppWidgetManager manager = AppWidgetManager.getInstance(service);
                WidgetRenderer.updateWidget(service, manager, e.widgetId, e.active);
            }
            // If a redraw throws, this clear is skipped and all entries stay pending for the next
            // change.
            service.pendingWeatherRequests.clear();
        } catch (Throwable e) {
            Log.e(WidgetService.getTag(), "", e);
        }
    }
}
