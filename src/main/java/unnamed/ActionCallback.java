/*
 * Base callback whose onAction receives a URL and does nothing by default.
 */
package unnamed;

public class ActionCallback {
	public void onAction(String url) {
	}
}
