/*
 * Click listener that closes the given widget activity by calling finish(), whatever view was
 * clicked.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.widget.WidgetActivity;

public final class CloseClickListener implements View.OnClickListener {

    private WidgetActivity activity;

    public CloseClickListener(WidgetActivity a) {
        activity = a;
    }

    public final void onClick(View v) {
        activity.finish();
    }
}
