/*
 * Opens an address picked on the web home in a new web view tagged "3", which goBack maps back to
 * the web home. It also hides the web home and calls clearQuery on the web results, whose query
 * goForward re-runs from the home.
 */
package unnamed;

import android.view.View;

final class WebHomeSearchListener extends UrlSelectedCallback {
    private MainViewHandler owner;

    WebHomeSearchListener(MainViewHandler handler) {
        owner = handler;
    }

    @Override
    public final void onUrlSelected(String s) {
    	owner.clearWebView();
		owner.showWebWithSource(true, s, "3");
        
        owner.webHome.setVisibility(View.GONE);
        owner.webSearchResult.clearQuery();
    }
}
