/*
 * Reply handler for a user update request issued through UserInfoManager, whose context supplies
 * the content resolver and strings. It keeps the password sent with the request. It reports a
 * success flag and a message to an optional UserInfoCallback.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

/**
 * Result of the user_update_info request. On status "0" the user in the reply is stored with the
 * password that was sent, as the reply's own password field is not used.
 */
final class UserUpdateCallback extends FetchCallback {
	private UserInfoManager owner;
	private String password;
	private UserInfoCallback callback;

	UserUpdateCallback(UserInfoManager owner, String password, UserInfoCallback callback) {
		this.owner = owner;
		this.password = password;
		this.callback = callback;
	}

	@Override
	public final void onResult(int http, String url, String mime, byte[] data, Object cookie) {
		Log.d("UserInfoHandler", "request update user return. http: " + http);
		boolean s = false;
		String msg;
		if (200 == http && data != null && data.length > 0) {
			StatusInfo si = StatusInfo.parseStatus(data);
			// A 200 reply whose status cannot be parsed gives an empty message and a failure
			// result.
			msg = si != null ? si.msg : "";
			if (si != null && "0".equals(si.status)) {
				UserInfo user = UserInfo.parseUser(data);
				// Status "0" reports success even when no user with a non-empty userId could be
				// parsed; in that case only the save is skipped.
				if (user != null && user.userId != null && user.userId.length() > 0) {
					user.password = password;
					UserInfo.saveUser(owner.context.getContentResolver(), user);
				}
				s = true;
			}
		} else {
			msg = owner.context.getString(R.string.error_network_failed);
		}
		if (this.callback != null) {
			this.callback.onResult(s, msg);
		}
	}
}
