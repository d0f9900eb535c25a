/*
 * Click listener that selects tab index 3 on the owning tab controller, whatever view was clicked.
 */
package unnamed;

import android.view.View;

final class FourthTabClickListener implements View.OnClickListener {
    private WidgetTabController owner;

    FourthTabClickListener(WidgetTabController tabHandler) {
        owner = tabHandler;
    }

    public final void onClick(View v) {
        owner.selectTab(3);
    }
}
