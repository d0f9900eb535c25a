/*
 * Turns the server reply to a weibo post into a success flag and a formatted message for the
 * caller's listener. A 200 reply with data is parsed for a status, where "0" means sent and any
 * other non-empty status gives the failure text; a non-200 or empty reply gives the network error
 * text.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class PostWeiboResponseHandler extends FetchCallback {
	private WeiboHandler handler;
    private WeiboResultListener callback;
	
	PostWeiboResponseHandler(WeiboHandler handler, WeiboResultListener callback) {
		super();
		this.handler = handler;
		this.callback = callback;
	}

	@Override
	public final void onResult(int httpCode, String url, String contentType, byte[] data, Object tag) {
		Log.d("WeiboHandler", "request post weibo return. http: " + httpCode + ", data:" + data);
		
		boolean success = false;
		String error = "";
		if (200 == httpCode && data != null && data.length > 0) {
			// parse returned data
			StatusInfo status = StatusInfo.parseStatus(data);
			// If the status cannot be parsed or is empty, the listener still gets false with an
			// empty message.
			if (status != null && status.status != null && status.status.length() > 0) {
				if ("0".equals(status.status)) {
					error = ErrorMessages.formatErrMsg(handler.context, R.string.mypangu_faweibo_send_success, status.status, status.msg);
					success = true;
				} 
				if (!success) {
					error = ErrorMessages.formatErrMsg(handler.context, R.string.mypangu_faweibo_send_failed, status.status, status.msg);
					success = false;
				}
			}
		} else {
			error = ErrorMessages.formatErrMsg(handler.context, R.string.error_network_failed, null, null);
		}
		
		if (null != callback) {
			callback.onResult(success, error, null);
		}
	}
}
