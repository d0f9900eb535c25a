/*
 * Dialog button listener that settles a pending JavaScript dialog result, confirming it for
 * positive buttons and cancelling it for the others.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsDialogClickListener implements DialogInterface.OnClickListener {
	private JsResult result = null;
	private boolean positive = true;

	public JsDialogClickListener(MainWebChromeClient webChromeClient, JsResult result, boolean positive) {
		this.result = result;
		this.positive = positive;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A null result is ignored, so a click on such a listener does nothing.
		if (result != null) {
			if (positive) {
				result.confirm();
			} else {
				result.cancel();
			}
		}
	}
}
