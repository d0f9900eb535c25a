/*
 * Content observer that, on a news change, resets the news index of each widget in the service's
 * pending list to 0, redraws that widget, and then empties the list. Any error is logged and
 * swallowed.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.welrerio.panguso.widget.WidgetService;

import java.util.ArrayList;

public final class NewsChangeObserver extends ContentObserver {

    private WidgetService service;

    public NewsChangeObserver(WidgetService s, Handler h) {
        super(h);
        service = s;
    }

    public final void onChange(boolean selfChange) {
        Log.d(WidgetService.getTag(), "widget news changed.");
        final WidgetService ctx = service;
        try {
            for (final WidgetEntry e : (ArrayList<WidgetEntry>) service.pendingNewsRequests) {
                // The index is stored as "0" before the redraw, so the redraw reads index 0.
                WidgetSettings.putSetting(ctx, e.widgetId, "news_idx", "0");
                final AppWidgetManager manager = AppWidgetManager.getInstance(service);
                WidgetRenderer.updateWidget(ctx, manager, e.widgetId, e.active);
            }
            // The list is cleared only after every entry has been redrawn; if one redraw throws,
            // all entries stay for the next change.
            service.pendingNewsRequests.clear();
        } catch (Throwable e) {
            Log.e(WidgetService.getTag(), "", e);
        }
    }
}
