/*
 * Handles taps on the tabs inside the logo popup. It reports the tapped view's id as the tab id
 * with fromLogoTab true, then hides the popup.
 */
package unnamed;

import android.util.Log;
import android.view.View;

/**
 * Tab的点击事件处理器(LOGO)
 *
 */
final class LogoTabClickListener implements View.OnClickListener {
    private TopTabBar owner;

    LogoTabClickListener(TopTabBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
           // A null view is ignored entirely, and the popup stays open.
           if (v != null) {
                Log.d("TopTabHandler", "m_onClickLogoTab: " + v.getId());
                if (owner.listener != null) {
                    owner.listener.onTabSelected(v.getId(), true);
                }
                owner.hideLogoPopup();
           }
    }
}
