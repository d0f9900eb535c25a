/*
 * Click listener that runs the owning tab controller's third action, whatever view was clicked.
 */
package unnamed;

import android.view.View;

final class ThirdActionClickListener implements View.OnClickListener {
    private WidgetTabController owner;

    ThirdActionClickListener(WidgetTabController tabHandler) {
        owner = tabHandler;
    }

    public final void onClick(View v) {
        owner.onThirdAction();
    }
}
