/*
 * Chrome client for the main web content view that shows the page's JavaScript alert, confirm and
 * prompt calls as native dialogs, and deletes cached data when a page's title marks it as a server
 * error. Each dialog is stored in the activity's infoDialog field. Each dialog is wired to
 * JsDialogClickListener or JsPromptCallback, which settle the pending JsResult when the user picks
 * a button. The other overrides log the event and defer to WebChromeClient.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welrerio.panguso.view.mainactivity.MainContentViewWeb;

public final class MainWebChromeClient extends WebChromeClient {
	private MainContentViewWeb content = null;

	public MainWebChromeClient(MainContentViewWeb webContentView) {
		this.content = webContentView;
	}

	@Override
	public final void onCloseWindow(WebView window) {
		Log.d("MainContentViewWeb", "onCloseWindow");
		super.onCloseWindow(window);
	}

	@Override
	public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message message) {
		Log.d("MainContentViewWeb", "onCreateWindow");
		return super.onCreateWindow(view, dialog, userGesture, message);
	}

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Log.d("MainContentViewWeb", "onJsAlert " + url + ", " + message + ", " + result);

		// Only a positive listener is passed, so the single button confirms the alert. Returning
		// true tells WebView that this client handles the dialog, and the page waits for the
		// result.
		content.activity.infoDialog = DialogUtils.showInfoDlg(
				content.activity, message, new JsDialogClickListener(this, result, true));

        return true;
    }

    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		Log.d("MainContentViewWeb", "onJsBeforeUnload " + url + ", " + message + ", " + result);
		return super.onJsBeforeUnload(view, url, message, result);
	}

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
    	Log.d("MainContentViewWeb", "onJsConfirm " + url + ", " + message + ", " + result);

		// The positive listener confirms and the negative one cancels the same result, which gives
		// JavaScript confirm() its true or false answer.
		content.activity.infoDialog = DialogUtils.showConfirmDlg(
				content.activity, null, message,
				new JsDialogClickListener(this, result, true),
				new JsDialogClickListener(this, result, false));

        return true;
    }

	@Override
	public final boolean onJsPrompt(
			WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		Log.d("MainContentViewWeb", "onJsPrompt " + url + ", " + message + ", " + result);

		// The entered text goes to JsPromptCallback, which confirms the result with it. The
		// negative listener cancels the prompt.
		content.activity.infoDialog = DialogUtils.showPromptDialog(
				content.activity, message, defaultValue,
				-1,
				new JsPromptCallback(this, result),
				new JsDialogClickListener(this, result, false));

        return true;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public final void onReceivedIcon(WebView view, Bitmap icon) {
		Log.d("MainContentViewWeb", "onReceivedIcon");
		super.onReceivedIcon(view, icon);
	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		Log.d("MainContentViewWeb", "onReceivedTitle " + title);
		super.onReceivedTitle(view, title);

		// A title of exactly "500" or "504", in any letter case, removes the cache stored for the
		// view's current URL through FileStore. The null check keeps pages without a title out of
		// this branch.
		if (title != null && ("500".equalsIgnoreCase(title) || "504".equalsIgnoreCase(title))) {
			String currentUrl = view.getUrl();
			Log.e("MainContentViewWeb", "Receive 500 title page, delete cache. url=" + currentUrl);
			FileStore.deleteCache(content.activity, currentUrl);
		}
	}

	@Override
	public final void onRequestFocus(WebView view) {
		Log.d("MainContentViewWeb", "onRequestFocus");
		super.onRequestFocus(view);
	}
}
