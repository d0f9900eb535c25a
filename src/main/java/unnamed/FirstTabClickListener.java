/*
 * Click listener that selects tab index 0 on the owning tab controller, whatever view was clicked.
 */
package unnamed;

import android.view.View;

final class FirstTabClickListener implements View.OnClickListener {
    private WidgetTabController owner;

    FirstTabClickListener(WidgetTabController tabHandler) {
        owner = tabHandler;
    }

    public final void onClick(View v) {
        owner.selectTab(0);
    }
}
