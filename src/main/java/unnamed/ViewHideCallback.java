/*
 * On an action, clears the web view, shows the given URL with the source "2", then hides the web
 * search result view.
 */
package unnamed;

import android.view.View;

final class ViewHideCallback extends ActionCallback {
    
    private MainViewHandler host;
    
    ViewHideCallback(MainViewHandler handler) {
        host = handler;
    }

    @Override
    public void onAction(String url) {
        host.clearWebView();
        host.showWebWithSource(true, url, "2");
        host.webSearchResult.setVisibility(View.GONE); 
    }
    
}
