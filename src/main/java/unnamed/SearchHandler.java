/*
 * Sends a non-empty query from the home search bar to tabHost.openWebPage. A null or empty query
 * instead shows the search_keyword_null string as a toast.
 */
package unnamed;

import android.util.Log;

/**
 * 搜索响应
 */
final class SearchHandler extends SearchResultCallback
{
    private HomeViewController home;

    SearchHandler(HomeViewController controller) {
        super();
        home = controller;
    }

    public final void onQueryPicked(String query)
    {
        if(query != null && query.length() > 0)
        {
            Log.d("HomeViewHandler", "onClickSearch. kw: " + query + ", tabId:2131493021");
            // With no tabHost the query is dropped without notice.
            if(home.tabHost != null)
                home.tabHost.openWebPage(com.welrerio.panguso.R.id.tab_webpage, query);
        } else
        {
            MessageToast.show(home.activity, home.activity.getString(com.welrerio.panguso.R.string.search_keyword_null)).show();
        }
    }
}
