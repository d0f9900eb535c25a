/*
 * Web view client that reports the page-load lifecycle to the main web content view. On start and
 * on finish it notifies the context's pluginHost and requestMgr, sets or clears sessionActive, and
 * posts message 1030 or 1020 to uiHandler with a 200 ms delay. Load errors other than -3 are saved
 * as temporary variables through storeBridge, followed by message 1000. The remaining overrides
 * only log and defer to WebViewClient.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrerio.panguso.view.mainactivity.MainContentViewWeb;

public final class MainWebViewClient extends WebViewClient {
	private MainContentViewWeb content = null;

	public MainWebViewClient(MainContentViewWeb webContentView) {
		this.content = webContentView;
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		Log.d("MainContentViewWeb", "onLoadResource: " + url);
		super.onLoadResource(view, url);
	}

	/**
	 * Writes through storeBridge only when one is attached; with no bridge the value is dropped.
	 */
	private void putTempVar(String key, String value) {
		if (content.storeBridge != null) {
			content.storeBridge.tmp_var_put(key, value);
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		Log.d("MainContentViewWeb", "onPageFinished: " + url + ", desc: " + content.webView.getContentDescription());
		IfcEnv ifcContext = content.webContext;
		ifcContext.requestMgr.onPageFinished();
		ifcContext.pluginHost.markLoaded(url);
		super.onPageFinished(view, url);
		// The flag is cleared before 1020 is posted, so a handler that reads sessionActive 200 ms
		// later sees no active load unless a new page started in between.
		content.sessionActive = false;
		content.uiHandler.sendEmptyMessageDelayed(1020, 200L);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d("MainContentViewWeb", "onPageStarted: " + url);

		IfcEnv ifcContext = content.webContext;
		ifcContext.pluginHost.push(url);
		ifcContext.requestMgr.onPageStarted();
		super.onPageStarted(view, url, favicon);
		// The flag is set before 1030 is posted, so the delayed message can check whether the load
		// is still running when it is handled.
		content.sessionActive = true;
		content.uiHandler.sendEmptyMessageDelayed(1030, 200L);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.e("MainContentViewWeb",
				"onReceivedError: errorCode=" + errorCode +
				", description=" + description +
				", failingUrl=" + failingUrl);
		// Code -3 is only logged. Any other code stores the failing URL and a description built as
		// text plus code, e.g. description "timeout" with code -8 gives "timeout(-8)".
		if (-3 != errorCode) {
			putTempVar("mainview.failingUrl", failingUrl);
			putTempVar("mainview.failingDesc", description + "(" + errorCode + ")");

			// Send error message handler
			content.uiHandler.sendMessage(Message.obtain(content.uiHandler, 1000));
		}
	}

	@Override
	public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		Log.d("MainContentViewWeb", "onReceivedHttpAuthRequest: " + host + ", " + realm);
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		Log.d("MainContentViewWeb", "shouldOverrideKeyEvent: " + event);
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d("MainContentViewWeb", "shouldOverrideUrlLoading: " + url);
		return super.shouldOverrideUrlLoading(view, url);
	}
}
