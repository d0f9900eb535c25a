/*
 * Asks the home view to load the next page of recommended books. Then sets the scroll listener's
 * canLoadMore back to true so further scrolling can trigger another load.
 */
package unnamed;

final class LoadMoreRunnable implements Runnable {
    private RecommendBookScrollListener scrollListener;

    LoadMoreRunnable(RecommendBookScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public final void run() {
       scrollListener.home.loadRecommendBooks();
       scrollListener.canLoadMore = true;
    }
}
