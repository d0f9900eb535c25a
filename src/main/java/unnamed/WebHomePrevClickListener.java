/*
 * Click handler for a previous-tab control on the web home that moves the selection back by one
 * tab.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

public final class WebHomePrevClickListener implements View.OnClickListener {
    private MainContentViewWebHome home;

    public WebHomePrevClickListener(MainContentViewWebHome home) {
        this.home = home;
    }

    @Override
    public final void onClick(View view) {
        // Acts only when the selected index is above 0, so a click while the first tab is selected
        // does nothing.
        if (home.selectedTab > 0) {
            home.selectTab(home.selectedTab - 1);
        }
    }
}
