/*
 * Handles the server reply to a password reset. The outcome depends only on the parsed status: "0"
 * means success and anything else means failure, each with the server's status and message. No
 * local user data is touched.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class ResetPasswordResponseHandler extends FetchCallback {
	private UserInfoManager owner;
	private UserInfoCallback callback;

	ResetPasswordResponseHandler(UserInfoManager owner, UserInfoCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onResult(int http, String url, String mime, byte[] data, Object cookie) {
		
		boolean s = false;
		
		Log.d("UserInfoHandler", "request change password return. http: " + http + ", data:" + data);
		String msg = "";
		if (200 == http && data != null && data.length > 0)
		{
			StatusInfo si = StatusInfo.parseStatus(data);
			// An unparseable reply or an empty status leaves msg "" and reports false.
			if (si != null && si.status != null && si.status.length() > 0) {
				if ("0".equals(si.status)) {
					msg = ErrorMessages.formatErrMsg(owner.context, R.string.account_common_user_reset_password_success,
							si.status, si.msg);
					s = true;
				} else {
					msg = ErrorMessages.formatErrMsg(owner.context, R.string.account_common_user_reset_password_failed,
							si.status, si.msg);
				}
			}
		} else {
			// Unlike the other handlers, a transport failure passes a null status, so no HTTP code
			// appears in the message.
			msg = ErrorMessages.formatErrMsg(owner.context,
					R.string.account_common_user_reset_password_failed,
					null, null);
		}

		final boolean success = s;
		if (this.callback != null) {
			this.callback.onResult(success, msg);
		}
		
	}

};
