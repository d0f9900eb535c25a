/*
 * Holds no state; the base method discards the URL it receives.
 */
package unnamed;

/**
 * A callback base whose method does nothing by default. Subclasses override what they need.
 */
public class UrlSelectedCallback {
	public void onUrlSelected(String url) {
	}

}
