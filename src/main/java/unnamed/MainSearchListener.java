/*
 * Routes search-bar results into MainViewHandler. A picked image URI shows the book result view in
 * place of the book home and starts an image search there. A text query is searched in the
 * selected tab, while a null or empty query only shows a toast.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import com.welrerio.panguso.R;

final class MainSearchListener extends SearchResultCallback {
    private MainViewHandler owner;

	MainSearchListener(MainViewHandler handler) {
        owner = handler;
    }

    @Override
    public final void onUriPicked(Uri uri) {
    	owner.bookSearchResult.setVisibility(View.VISIBLE);		
    	owner.bookHome.setVisibility(View.GONE);
    	owner.bookSearchResult.startImageSearch(uri);
    }

    @Override
    public final void onQueryPicked(String keyword) {
    	if (null != keyword && keyword.length() > 0) {
        	owner.searchInTab(keyword);
        } else {
            MessageToast.show(owner.activity, owner.activity.getString(R.string.search_keyword_null)).show();
        }
    }
}
