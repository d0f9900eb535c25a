package unnamed;

final class LoadMoreRunnable implements Runnable {
    private BookListScrollListener2 scrollListener;

    LoadMoreRunnable(BookListScrollListener2 scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Starts the next page request, then lets the scroll listener trigger loads again.
     */
    public final void run() {
       scrollListener.home.loadRecommendBooks();
       scrollListener.canLoadMore = true;
    }
}
