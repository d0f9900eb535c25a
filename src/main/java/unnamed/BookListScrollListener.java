/*
 * Starts loading the next page of book results when the list comes to rest or flings with its last
 * row in view. onScroll records the index of the last visible row. onScrollStateChanged checks
 * that index against the list's final row and, if no request is pending, posts a LoadMoreTask. The
 * loadingFinished flag is shared with that task, which sets it back to true after it issues the
 * request.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;
import android.widget.AbsListView;

import com.welrerio.panguso.view.mainactivity.MainContentViewBookSearchResult;

public final class BookListScrollListener implements AbsListView.OnScrollListener
{
    final MainContentViewBookSearchResult bookView;
    private int lastVisibleItem;
    boolean loadingFinished;

    public BookListScrollListener(MainContentViewBookSearchResult bookView)
    {
        this.bookView = bookView;
        lastVisibleItem = 0;
        loadingFinished = true;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Example: first row 5 with 6 rows visible gives a last visible index of 10.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // States 2 and 0 are the fling and idle states of AbsListView; a touch scroll never loads
        // more.
        if (scrollState != 2 && scrollState != 0 || lastVisibleItem != bookView.resultList.getCount() - 1)
            return;
        
        if(lastVisibleItem == 0)
            Log.e("MainContentViewBookSearchResult","------mListView Count : " + bookView.resultList.getCount());
        else{    
            if(!loadingFinished){
                Log.e("MainContentViewBookSearchResult","---1--- not finished");
                return;
            }
            // The result callbacks set these ids back to -1, so a value of 0 or more means a reply
            // is still due.
            if(bookView.searchRequestId >= 0 || bookView.uploadRequestId >= 0){
                Log.e("MainContentViewBookSearchResult","---2--- still loading");
                return;
            }else{
                Log.e("MainContentViewBookSearchResult","------load");
                loadingFinished = false;
                bookView.handler = new Handler();
                // The 500 ms delay runs before the request; until then loadingFinished stays false
                // and blocks any repeat.
                bookView.handler.postDelayed(new LoadMoreTask(this), 500L);
                return;
            }
        }   
    }
}
