/*
 * Click handler for web home tabs that logs the clicked view, then selects the tab whose index is
 * stored as the view's Integer tag.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

public final class WebHomeTabClickListener implements View.OnClickListener {
    private MainContentViewWebHome home;

    public WebHomeTabClickListener(MainContentViewWebHome home) {
        this.home = home;
    }

    @Override
    public final void onClick(View view) {
        Log.d("MainContentViewWebHome", "onClickTab: " + view);
        if (view != null) {
            // A view with no tag leaves the selection unchanged.
            Integer index = (Integer) view.getTag();
            if (index != null) {
                home.selectTab(index.intValue());
            }
        }
    }
}
