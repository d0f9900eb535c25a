/*
 * Turns a click on a category icon into a tab open. The clicked view's id is the tab id and the
 * search bar's current text is the query, both passed to tabHost.openTab.
 */
package unnamed;

import android.util.Log;
import android.view.View;

final class IconClickListener implements View.OnClickListener {
    private HomeViewController home;

    IconClickListener(HomeViewController c) {
        home = c;
    }

    public final void onClick(View view)
    {
        if(view != null)
        {
            HomeViewController controller = home;
            int i = view.getId();
            // homeTabs is set by HomeViewController.show(), which also wires this listener.
            String s = controller.homeTabs.getQuery();
            Log.d("HomeViewHandler", "onClickIcon. kw:" + s + ", tabId:" + i);
            if(controller.tabHost != null)
                controller.tabHost.openTab(i, s);
        }
    }
}
