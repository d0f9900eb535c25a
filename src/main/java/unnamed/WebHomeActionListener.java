/*
 * Routes user actions on the web home to the view. A position selects a secondary tab under the
 * selected tab. A URL gets a scheme if it lacks one and goes to the home's listener. A title is
 * passed to ErrorMessages.showDialPhone.
 */
package unnamed;

import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

public final class WebHomeActionListener extends WebHomeCallback {
    private MainContentViewWebHome home;

    public WebHomeActionListener(MainContentViewWebHome home) {
        this.home = home;
    }

    @Override
    public final void onPositionSelected(int position) {
        home.loadSecondaryTab(home.selectedTab, position);
    }

    @Override
    public final void onUrlSelected(String selectedUrl) {
        if (selectedUrl != null && selectedUrl.length() > 0) {
            String url;
            if (selectedUrl.toLowerCase().startsWith("http")) {
                url = selectedUrl;
            } else {
                url = "http://" + selectedUrl;
            }

            // With no listener registered, the URL is dropped.
            if (home.listener != null) {
                home.listener.onUrlSelected(url);
            }
        }
    }

    @Override
    public final void onTitleSelected(String title) {
        ErrorMessages.showDialPhone(home.activity, title);
    }
}
