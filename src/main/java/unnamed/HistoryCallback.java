/*
 * Base for history results; its onResult does nothing unless overridden.
 */
package unnamed;

public class HistoryCallback {
	public void onResult(boolean ok, String errMsg, Object data) {
		
	}
}
