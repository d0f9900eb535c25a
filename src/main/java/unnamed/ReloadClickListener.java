/*
 * Closes the popup menu, if one is open, by removing it from the given container, then asks the
 * activity to collect the captured item as a favorite. Clearing popupView lets the other popup
 * listeners see that nothing is open.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.welrerio.panguso.view.MyPanguSubListActivity;

public final class ReloadClickListener implements View.OnClickListener {
    private MyPanguSubListActivity activity;
    private ViewGroup container;
    private SubjectHomeContent item;

    public ReloadClickListener(MyPanguSubListActivity activity,
            ViewGroup container, SubjectHomeContent item) {
        this.activity = activity;
        this.container = container;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (activity.popupView != null) {
            this.container.removeView(activity.popupView);
            activity.popupView = null;
        }
        activity.collectFavorite(item);
    }
}
