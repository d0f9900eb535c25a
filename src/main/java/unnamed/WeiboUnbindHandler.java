/*
 * Handles the unbind reply: success means HTTP 200 and a parsed status of "0". Any other status
 * gives an error message built from the status and its message; a non-200 reply gives one built
 * from the HTTP code. The listener gets no data.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class WeiboUnbindHandler extends FetchCallback {
	private WeiboHandler host;
	private WeiboResultListener listener;
	
	WeiboUnbindHandler(WeiboHandler host, WeiboResultListener listener) {
		this.host = host;
		this.listener = listener;
	}
	
	@Override
	public final void onResult(int httpStatus, String url, String userAgent, byte[] body, Object extra) {
		Log.d("WeiboHandler", "request unbind weibo return. http: " + httpStatus + ", data:" + body);
		boolean ok = false;
		String errMsg = "";
		if (200 == httpStatus && body != null && body.length > 0) {
			StatusInfo statusInfo = StatusInfo.parseStatus(body);
			// A 200 reply whose status cannot be parsed reports failure with an empty message.
			if (statusInfo != null && statusInfo.status != null && statusInfo.status.length() > 0) {
				ok = "0".equals(statusInfo.status);
				if (!ok) {
					errMsg = ErrorMessages.formatErrMsg(host.context, R.string.mypangu_weibo_unbind_failed, statusInfo.status, statusInfo.msg);
				}
			}
		} else {
			errMsg = ErrorMessages.formatErrMsg(host.context, R.string.mypangu_weibo_unbind_failed, "HTTP" + httpStatus, null);
		}

		if (listener != null) {
			listener.onResult(ok, errMsg, null);
		}
	}
}
