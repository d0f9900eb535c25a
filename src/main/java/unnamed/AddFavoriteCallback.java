/*
 * Turns the server's reply to an add-favourite request into a success flag and a localized
 * message, then hands both to the listener. An HTTP 200 reply with a non-empty body is parsed with
 * StatusInfo. A status of "0" counts as success, and any other status text counts as failure.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class AddFavoriteCallback extends FetchCallback {
	private FavoriteHandler owner;
	private ResultCallback listener;
	
	AddFavoriteCallback(FavoriteHandler owner, ResultCallback listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public final void onResult(int http_code, String url, String regionCode, byte[] response, Object data) {
		Log.d("FavoriteHandler", "request add fav return. http: " + http_code
				+ ", data:" + response);
		String message = "";
		boolean success = false;
		// Any non-200 code or an empty body is reported as a network failure. A reply that parses
		// but has a missing or empty status leaves the message empty and success false.
		if (200 == http_code && response != null && response.length > 0) {
			StatusInfo status = StatusInfo.parseStatus(response);
			if (status != null && status.status != null && status.status.length() > 0) {
				if ("0".equals(status.status)) {
					message = ErrorMessages.formatErrMsg(owner.context, R.string.mypangu_fav_add_success, status.status, status.msg);
					success = true;
				}
				if (!success) {
					message = ErrorMessages.formatErrMsg(owner.context, R.string.mypangu_fav_add_failed, status.status, status.msg);
					success = false;
				}
			}
		} else {
			message = ErrorMessages.formatErrMsg(owner.context, R.string.error_network_failed, null, null);
			success = false;
		}
		if (listener != null)
			listener.onResult(success, message, null);
	}
}
