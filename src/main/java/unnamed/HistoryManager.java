/*
 * Builds history requests and sends them through the DataFetcher given at construction, using the
 * context for configuration and messages. addHistory requires a non-empty userId and visitUrl;
 * otherwise it logs the arguments, starts no request and returns -1.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public final class HistoryManager {
	
	public HistoryManager(Context context, DataFetcher callback) {
		this.context = context;
		this.callback = callback;
	}
	
	public final int addHistory(final String userId, final String visitUrl,
			final String title, final String keyWord, final HistoryCallback callback) {
		int reqId = -1;
		if (null == userId || userId.length() <= 0 ||
				null == visitUrl || visitUrl.length() <= 0) {
			Log.e("HistoryHandler", "Invalid param. visitUrl:" + visitUrl + ",title:" + title + ",keyWord:" + keyWord + ",userId" + userId);
		} else {
			String url = AppConfig.getInstance(context).getServiceEntry("history_add", "/panguso/client/visitProx.action");
			url = ErrorMessages.appendPanguUrlParam(context, url);
			// url and userid are always set here, while title and keyword are added only when
			// non-empty.
			url = StringUtil.setUrlParam(url, "url", visitUrl);

            if( null != userId && userId.length() > 0 ) {
                url = StringUtil.setUrlParam(url, "userid", userId);
            }
			if (null != title && title.length() > 0) {
				url = StringUtil.setUrlParam(url, "title", title);
			}
			if (null != keyWord && keyWord.length() > 0) {
				url = StringUtil.setUrlParam(url, "keyword", keyWord);
			}
			// The service host is applied last, after all query parameters are in place.
			url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(context).serviceHost);
			
			// the add result is not reported to the caller
			reqId = this.callback.fetch(url, new HistoryAddHandler(this, null), null, null, true); 		
		}
		// Either the fetcher's request id or -1 when the arguments were rejected.
		return reqId;
	}
	
	public Context context = null;
	public DataFetcher callback = null;
}
