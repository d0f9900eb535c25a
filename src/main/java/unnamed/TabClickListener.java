/*
 * Handles taps on the top bar's tabs. It closes the logo popup first, then reports the tapped
 * view's id with fromLogoTab false. It does not call selectTab, so the highlight moves only if the
 * listener does so.
 */
package unnamed;

import android.util.Log;
import android.view.View;

/**
 * Tab的点击事件处理器
 *
 */
final class TabClickListener implements View.OnClickListener {
    private TopTabBar owner;

    TabClickListener(TopTabBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
           if (v != null) {
                Log.d("TopTabHandler", "onClickTab: " + v.getId());
                owner.hideLogoPopup();
                if (owner.listener != null) {
                    owner.listener.onTabSelected(v.getId(), false);
                }
           }
    }
}
