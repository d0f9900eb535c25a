/*
 * Base for operation results carrying ok, an error message and optional data; its onResult does
 * nothing unless overridden.
 */
package unnamed;

public class ResultCallback {
	public void onResult(boolean ok, String errMsg, Object data) {
		
	}
}
