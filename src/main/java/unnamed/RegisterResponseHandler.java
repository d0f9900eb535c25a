/*
 * Handles the server reply to a registration request. It succeeds on the same terms as login: HTTP
 * 200, status "0" and a parsed user with a non-empty userId. On success it copies the password
 * into that user, sets AppConfig.loggedIn and saves the user, so registering also logs the user
 * in. Unlike login, it writes no shared preferences and builds the success message from the
 * server's status and msg.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class RegisterResponseHandler extends FetchCallback {
	private UserInfoManager owner;
	private String password;
	private UserInfoCallback callback;

	RegisterResponseHandler(UserInfoManager owner, String password, UserInfoCallback callback) {
		this.owner = owner;
		this.password = password;
		this.callback = callback;
	}
	
	@Override
	public final void onResult(int httpCode, String url, String mime, byte[] data, Object cookie) {
		Log.d("UserInfoHandler", "request register return. http: " + httpCode + ", data:" + data);

		String msg = "";
		boolean s = false;
		
		// A missing or empty status leaves msg "" and reports false. A transport failure reports
		// "HTTP" plus the code.
		if (200 == httpCode && data != null && data.length > 0)
		{
			StatusInfo si = StatusInfo.parseStatus(data);
			if (si != null && si.status != null && si.status.length() > 0) {
				// Register success
				if ("0".equals(si.status)) {
					UserInfo user = UserInfo.parseUser(data);
					if (user != null && user.userId != null && user.userId.length() > 0) {
						msg = ErrorMessages.formatErrMsg(owner.context, R.string.account_common_user_register_success,
								si.status, si.msg);
						user.password = password;
						AppConfig.getInstance(owner.context).loggedIn = true; // 标记用户已登录
						UserInfo.saveUser(owner.context.getContentResolver(), user);
						s = true;
					}
				}

				// Register failed
				if (!s) {
					msg = ErrorMessages.formatErrMsg(owner.context, R.string.account_common_user_register_failed,
							si.status, si.msg);
				}
			}
		} else {
			msg = ErrorMessages.formatErrMsg(owner.context, R.string.account_common_user_register_failed,
					"HTTP" + httpCode, null);
		}
		
		final boolean success = s;
		if (this.callback != null) {
			this.callback.onResult(success, msg);
		}
		
	}
	
}
