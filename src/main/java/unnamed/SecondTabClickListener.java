/*
 * Click listener that selects tab index 1 on the owning tab controller, whatever view was clicked.
 */
package unnamed;

import android.view.View;

final class SecondTabClickListener implements View.OnClickListener {
    private WidgetTabController owner;

    SecondTabClickListener(WidgetTabController tabHandler) {
        owner = tabHandler;
    }

    public final void onClick(View v) {
        owner.selectTab(1);
    }
}
