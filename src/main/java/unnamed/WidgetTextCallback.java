/*
 * Search callback that opens the main screen with the picked query by passing it to the widget
 * activity's startMainWithKeyword.
 */
package unnamed;

import com.welrerio.panguso.widget.WidgetActivity;

public final class WidgetTextCallback extends SearchResultCallback {

    private WidgetActivity activity;

    public WidgetTextCallback(WidgetActivity a) {
        activity = a;
    }

    @Override
    public final void onQueryPicked(String query) {
        activity.startMainWithKeyword(query);
    }
}
