/*
 * Hides the activity's open popup menu, if there is one, and clears popupView, then shares the
 * item captured at construction. The popup is set to GONE rather than removed from its parent.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguSubListActivity;

public final class HideAndLoadClickListener implements View.OnClickListener {
    private MyPanguSubListActivity activity;
    private SubjectHomeContent item;

    public HideAndLoadClickListener(MyPanguSubListActivity activity,
            SubjectHomeContent item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (activity.popupView != null) {
            activity.popupView.setVisibility(View.GONE);
            activity.popupView = null;
        }
        activity.shareItem(item);
    }
}
