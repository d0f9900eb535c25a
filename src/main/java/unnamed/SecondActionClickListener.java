/*
 * Click listener that runs the owning tab controller's second action, whatever view was clicked.
 */
package unnamed;

import android.view.View;

final class SecondActionClickListener implements View.OnClickListener {
    private WidgetTabController owner;

    SecondActionClickListener(WidgetTabController tabHandler) {
        owner = tabHandler;
    }

    public final void onClick(View v) {
        owner.onSecondAction();
    }
}
