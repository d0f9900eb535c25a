/*
 * Handles the widget news reply. A non-empty body that parses into at least one item is stored
 * with saveList. Every other outcome notifies observers of the widget news URI instead.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

import java.util.ArrayList;

final class RefreshWidgetNewsTask extends AbstractHttpHandler {
	private WidgetNewsTask widget;
	
	RefreshWidgetNewsTask(WidgetNewsTask widget) {
		this.widget = widget;
	}

	@Override
	protected final void handleResponse() {
		if (widget.checkResponse(this)) {
			widget.appContext.getContentResolver().notifyChange(WidgetNewsContract.widgetNewsUri, null);
		} else {
			if (responseBody == null || responseBody.length <= 0) {
				Log.e("RefreshWidgetNewsTask", "Server return empty data");
				widget.setError(-6, widget.appContext.getString(R.string.error_server_return_illform) + " empty");
				widget.appContext.getContentResolver().notifyChange(WidgetNewsContract.widgetNewsUri, null);
			} else {
				// Parsing here only validates the body: saveList receives the raw bytes, not the
				// parsed items.
				ArrayList<WidgetNewsItem> list = WidgetNewsItem.parseList(responseBody);
				if (list == null || list.size() <= 0) {
					Log.e("RefreshWidgetNewsTask", "Failed to parse xml. url: " + url);
					widget.appContext.getContentResolver().notifyChange(WidgetNewsContract.widgetNewsUri, null);
				} else {
					WidgetNewsItem.saveList(widget.appContext, responseBody);
				}
			}
		}
	}
}
