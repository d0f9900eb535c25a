/*
 * Single callback; implementers load more content when loadNextPage is called.
 */
package unnamed;

/**
 * Told by the picture scroller when the user has scrolled to the bottom, so the next page can load.
 */
public interface DeferredAction {
	void loadNextPage();
}
