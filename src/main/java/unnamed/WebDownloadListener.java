/*
 * Handles WebView downloads by logging the request details and passing the URL to
 * webView.sysBridge.invoke_browser; nothing is downloaded here.
 */
package unnamed;

import android.util.Log;
import android.webkit.DownloadListener;

import com.welrerio.panguso.view.mainactivity.MainContentViewWeb;

public final class WebDownloadListener implements DownloadListener{
	private MainContentViewWeb webView;
	
	public WebDownloadListener(MainContentViewWeb web){
		this.webView=web;
	}
	
	@Override
	public final void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,
			long contentLength) {
		Log.e("MainContentViewWeb", "onDownloadStart: url=" + url + ", ua=" + userAgent+
				",contentDisposition="+contentDisposition+",mimetype="+mimetype+", contentLength="+contentLength);
		webView.sysBridge.invoke_browser(url);
	}
	
}
