/*
 * Hides the logo popup when its full-window backdrop is tapped, by setting it to GONE directly.
 */
package unnamed;

import android.view.View;

final class PopupDismissListener implements View.OnClickListener {
    private TopTabBar owner;

    PopupDismissListener(TopTabBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.logoPopupView!=null && View.GONE != owner.logoPopupView.getVisibility()) { // 已显示
            owner.logoPopupView.setVisibility(View.GONE);
        }
    }
}
