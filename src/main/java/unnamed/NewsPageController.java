/*
 * Switches the main view between news home, subject home and the web view, and checks login state,
 * all through the shared MainViewHandler.
 */
package unnamed;

import android.view.View;

public class NewsPageController {
    
    final MainViewHandler views;
    
    NewsPageController(MainViewHandler views) {
        this.views = views;
    }
    
    public void showContent(HomeContent content) {
        views.newsHome.setVisibility(View.INVISIBLE);
        views.subjectHome.setVisibility(View.VISIBLE);
        views.subjectHome.bindSubject(content);
    }
    
    /**
     * NewsActionHandler calls this with the normalized item URL. The web view is cleared before
     * showWebWithSource gets the URL, then news home is hidden and the search result view
     * reloaded.
     */
    public void showMessage(String message) {
        views.clearWebView();
        views.showWebWithSource(true, message, "3");
        views.newsHome.setVisibility(View.GONE);
        views.newsSearchResult.reload();
    }
    
    /**
     * When not logged in, calls homeCallback.onDone and returns false; when logged in, it only
     * returns true.
     */
    public boolean isReady() {
        boolean ready;
        if (views.loggedIn) {
            ready = true;
        } else {
            views.homeCallback.onDone();
            ready = false;
        }

        return ready;
    }

}
