/*
 * Click listener that selects tab index 2 on the owning tab controller, whatever view was clicked.
 */
package unnamed;

import android.view.View;

final class ThirdTabClickListener implements View.OnClickListener {
    private WidgetTabController owner;

    ThirdTabClickListener(WidgetTabController tabHandler) {
        owner = tabHandler;
    }

    public final void onClick(View v) {
        owner.selectTab(2);
    }
}
