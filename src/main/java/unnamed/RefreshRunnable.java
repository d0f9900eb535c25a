/*
 * Runnable that calls refresh() on the given ImageCache, on whichever thread runs it.
 */
package unnamed;

final class RefreshRunnable implements Runnable {

    private ImageCache owner;

    RefreshRunnable(ImageCache imagecache) {
        owner = imagecache;
    }

    public final void run() {
        owner.refresh();
    }
}
