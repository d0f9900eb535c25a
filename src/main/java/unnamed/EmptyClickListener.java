/*
 * Consumes clicks and does nothing; the TopTabBar argument is ignored.
 */
package unnamed;

import android.view.View;

/**
 * Because this listener takes the tap, clicks inside the popup panel never reach the backdrop's
 * PopupDismissListener.
 */
final class EmptyClickListener implements View.OnClickListener {
    EmptyClickListener(TopTabBar owner) {
    }

    @Override
    public final void onClick(View v) {}
}
