/*
 * Dismisses the activity's open popup by removing it from the given container and clearing
 * popupView; when no popup is open, a click does nothing. Unlike the other popup listeners, it
 * starts no further action.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.welrerio.panguso.view.MyPanguSubListActivity;

public final class RemoveViewClickListener implements View.OnClickListener {
    private MyPanguSubListActivity activity;
    private ViewGroup container;

    public RemoveViewClickListener(MyPanguSubListActivity activity,
            ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        if (activity.popupView != null) {
            container.removeView(activity.popupView);
            activity.popupView = null;
        }
    }
}
