/*
 * Drives paging of the book home list. onScroll records the index of the last visible row. When
 * the list goes idle or flings, onScrollStateChanged checks whether that row is the adapter's last
 * one. If so, it posts a LoadMoreRunnable, built with this listener, through home's handler after
 * 500 ms. Scheduling is blocked while canLoadMore is false or home.recommendBookRequestId is zero
 * or more, and in this class only the constructor sets canLoadMore to true.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;
import android.widget.AbsListView;

import com.welrerio.panguso.view.mainactivity.MainContentViewBookHome;

/**
 * Requests the next page of recommended books when scrolling stops or flings at the last item.
 */
public final class RecommendBookScrollListener implements AbsListView.OnScrollListener {
    final MainContentViewBookHome home;
    private int lastVisibleIndex;
    /**
     * True while another load may be scheduled; it is cleared just before a delayed load is
     * posted.
     */
    boolean canLoadMore;

    public RecommendBookScrollListener(MainContentViewBookHome home) {
        this.home = home;
        // -1 until the first onScroll reports a visible range.
        lastVisibleIndex = -1;
        canLoadMore = true;
    }
    
    /**
     * Loads the next page of recommended books when the list stops at its last item.
     * 
     * @param scrollState
     * @see AbsListView.OnScrollListener#onScrollStateChanged(AbsListView, int)
     */
   public void onScrollStateChanged(AbsListView view, int scrollState) {
       // getCount() - 1 is the last adapter position: with 20 rows the check passes only when
       // lastVisibleIndex is 19. Before any onScroll, the -1 start value matches only an empty
       // list, whose count is 0.
       if ((SCROLL_STATE_FLING == scrollState
               || SCROLL_STATE_IDLE == scrollState)
           && lastVisibleIndex == home.bookList.getCount() - 1) {
          
           // When the last visible index is 1, no more is loaded; only the count is logged.
           if(lastVisibleIndex == 1) {
               Log.i("MainContentViewBookHome", "------mListView Count : " + home.bookList.getCount());
           }
           else if(!canLoadMore) {
               Log.i("MainContentViewBookHome", "---1--- not finished");
           }
           else if(home.recommendBookRequestId >= 0) {// 正在加载相应的网页
               Log.i("MainContentViewBookHome", "---2--- still loading");
           }
           else {
               Log.i("MainContentViewBookHome", "------load");
               // Cleared before the delayed load and set again only once it is issued, so scroll
               // events within those 500 ms cannot queue a second load.
               canLoadMore = false;//          设置可以更新当标记不可用
               // A fresh Handler is stored on home for each load. Built with no Looper argument,
               // it posts to the looper of the calling thread, which is the one delivering scroll
               // events.
               home.handler = new Handler();
               home.handler.postDelayed(new LoadMoreRunnable(this), 500);
           }           
       }
   }
   
   /**
    * Remembers the index of the last visible item.
    * @see AbsListView.OnScrollListener#onScroll(AbsListView, int, int, int)
    */
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
       // E.g. first visible 10 with 5 rows visible gives index 14.
       lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
   }
}
