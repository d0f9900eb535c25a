/*
 * Reply handler for a verify code request made through UserInfoManager. It turns the HTTP result
 * into a success flag and a message for an optional UserInfoCallback.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

/**
 * Result of the verify_code request: status "0" means the code was sent. The callback gets the
 * server's message, or the network error text when no reply came.
 */
final class VerifyCodeCallback extends FetchCallback {
	private UserInfoManager owner;
	private UserInfoCallback callback;

	VerifyCodeCallback(UserInfoManager owner, UserInfoCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onResult(int http, String url, String mime, byte[] data, Object cookie) {
		Log.d("UserInfoHandler", "request verify code return. http: " + http);
		boolean s = false;
		String msg;
		if (200 == http && data != null && data.length > 0) {
			StatusInfo si = StatusInfo.parseStatus(data);
			// Any other status, such as "1", reports failure with the server's own msg. An
			// unparsable body gives failure with an empty message.
			s = si != null && "0".equals(si.status);
			msg = si != null ? si.msg : "";
		} else {
			msg = owner.context.getString(R.string.error_network_failed);
		}
		// With a null callback, the result is dropped after the log line.
		if (this.callback != null) {
			this.callback.onResult(s, msg);
		}
	}
}
