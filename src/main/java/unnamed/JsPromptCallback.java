/*
 * Takes the text entered in a prompt dialog and confirms the pending JavaScript prompt result with
 * it.
 */
package unnamed;

import android.webkit.JsPromptResult;

final class JsPromptCallback implements StringCallback {
	private JsPromptResult result = null;

	JsPromptCallback(MainWebChromeClient webChromeClient, JsPromptResult result) {
		this.result = result;
	}

	@Override
	public final void onResult(String text) {
		result.confirm(text);
	}
}
