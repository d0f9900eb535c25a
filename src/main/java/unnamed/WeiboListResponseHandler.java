/*
 * Handles the account list reply. On status "0" it parses and stores the accounts, records the
 * load time, marks the list loaded, resumes a pending bound-weibo check, optionally fetches icons,
 * and reports the list to the callback. Every other outcome reports false with a formatted
 * message.
 */
package unnamed;

import android.content.ContentResolver;
import android.util.Log;

import com.welrerio.panguso.R;

import java.util.ArrayList;

final class WeiboListResponseHandler extends FetchCallback {
	private boolean loadIcons;
	private WeiboHandler handler;
	private WeiboResultListener callback;
	
	WeiboListResponseHandler(WeiboHandler handler, boolean loadIcons, WeiboResultListener callback) {
		this.handler = handler;
		this.loadIcons = loadIcons;
		this.callback = callback;
	}

	@Override
	public final void onResult(int httpCode, String url, String contentType, byte[] data, Object tag) {
		Log.d("WeiboHandler", "request weibo list return. http: " + httpCode + ", data:" + data);
		
		ArrayList<WeiboAccount> weiboList = null;
		boolean success = false;
		String error = "";
		if (200 == httpCode && data != null && data.length > 0) {
			// parse returned data
			StatusInfo status = StatusInfo.parseStatus(data);
			if (status != null && status.status != null && status.status.length() > 0) {
				if ("0".equals(status.status)) {
					weiboList = WeiboAccount.parseAccounts(data);
					// The raw reply bytes are stored through saveAccounts in addition to being
					// parsed.
					WeiboAccount.saveAccounts(handler.context, data);
					ContentResolver resolver = handler.context.getContentResolver();
					long timestamp = System.currentTimeMillis();
					if (resolver != null) {
						PanguPrefs.putPrefString(resolver, "pangu_weibo", 
								"site_list_ts", Long.toString(timestamp));
					}
					AppConfig.getInstance(handler.context).weiboListLoaded = true;
					// The pending branch must run while weiboListLoaded is still true, because
					// kick repeats checkBoundWeibo and only its loaded branch can offer the site
					// choice. Unless keepWeiboList is set, the flag is cleared right afterwards,
					// so the next check loads the list again.
					if (AppConfig.getInstance(handler.context).weiboListPending) {
						AppConfig.getInstance(handler.context).weiboListPending = false;
						WeiboHandler.activity.showProgress(false, -1);
						WeiboHandler.activity.sender.kick();
					}
					if (!AppConfig.getInstance(handler.context).keepWeiboList) {
						AppConfig.getInstance(handler.context).weiboListLoaded = false;
					}
					if (loadIcons) {
						// load icons
						for (WeiboAccount weibo : weiboList) {
							// Icon fetches pass a null callback, so their results are not reported
							// to this handler's caller.
							handler.loadSiteWeibo(weibo.iconUrl, weibo.siteId, null);
						}
					}
					success = true;
				} 
				
				if (!success) {
					error = ErrorMessages.formatErrMsg(handler.context, R.string.mypangu_weibo_list_load_failed, status.status, status.msg);
					success = false;
				}
			}
		} else {
			error = ErrorMessages.formatErrMsg(handler.context, R.string.error_network_failed, null, null);
		}
		
		if (null != callback) {
			callback.onResult(success, error, weiboList);
		}
	}
}
