/*
 * Starts loading the next page of picture search results when hasMore is set. The page counter is
 * advanced and hasMore is cleared before loadMore, so further calls are ignored until the reply
 * handler sets hasMore again.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.view.mainactivity.MainContentViewPicSearchResult;

public final class PicLoadMoreCallback implements DeferredAction {
    private MainContentViewPicSearchResult result;

    public PicLoadMoreCallback(MainContentViewPicSearchResult result) {
        this.result = result;
    }

    @Override
    public void loadNextPage() {
        Log.e("MainContentViewPicSearchResult", "-------loadMore, bLoadFishsed: " + result.hasMore);
        if(result.hasMore) { 
                MainContentViewPicSearchResult.getAndIncrementPage(result);                              
                result.hasMore = false;
                result.loadMore();
        }
    }
}
