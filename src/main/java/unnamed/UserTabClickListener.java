/*
 * Forwards taps on the user view to listener.onUserTabSelected. Unlike the tab listeners, it
 * leaves the logo popup and the selected tab unchanged.
 */
package unnamed;

import android.util.Log;
import android.view.View;

final class UserTabClickListener implements View.OnClickListener {
    private TopTabBar owner;

    UserTabClickListener(TopTabBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        Log.d("TopTabHandler", "Tab user!");
        if (owner.listener != null) {
            owner.listener.onUserTabSelected();
        }
    }
}
