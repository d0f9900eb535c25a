/*
 * Opens an address picked on the news home in a new web view tagged "2" and hides the news
 * results; goBack on the news tab maps tag "2" back to those results.
 */
package unnamed;

import android.view.View;

final class NewsHomeSearchListener extends ActionCallback {
    private MainViewHandler owner;

	NewsHomeSearchListener(MainViewHandler handler) {
        owner = handler;
    }

    @Override
    public final void onAction(String s) {
    	owner.clearWebView();
		owner.showWebWithSource(true, s, "2");

        owner.newsSearchResult.setVisibility(View.GONE);
    }
}
