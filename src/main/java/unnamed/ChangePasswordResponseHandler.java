/*
 * Handles the server reply to a change-password request and reports one success flag and message
 * to the UserInfoCallback. Success needs HTTP 200, a non-empty body whose parsed status is "0",
 * and a locally stored user whose userId equals the account the request was for. Only in that case
 * is the new password written into the stored user and saved.
 */
package unnamed;

import android.content.ContentResolver;
import android.util.Log;

import com.welrerio.panguso.R;

final class ChangePasswordResponseHandler extends FetchCallback {
	private UserInfoManager owner;
	private String account;
	private String newPassword; // password of the change password successful
	/**
	 * May be null, in which case the outcome is computed but not reported to anyone.
	 */
	private UserInfoCallback callback;

	ChangePasswordResponseHandler(UserInfoManager owner, String account, String newPassword, UserInfoCallback callback) {
		this.owner = owner;
		this.account = account;
		this.newPassword = newPassword;
		this.callback = callback;
	}

	@Override
	public final void onResult(int http, String url, String mime, byte[] data, Object cookie) {
		
	
		boolean s = false;
		
		Log.d("UserInfoHandler", "request change password return. http: " + http + ", data:" + data);
		String msg = "";
		// If the body parses to no status or an empty status, msg stays "" and the callback
		// receives (false, "").
		if (200 == http && data != null && data.length > 0)
		{
			StatusInfo si = StatusInfo.parseStatus(data);
			if (si != null && si.status != null && si.status.length() > 0) {
				// Change password success
				if ("0".equals(si.status)) {
					UserInfo user = UserInfo.loadUser(owner.context.getContentResolver());
					// A status of "0" for an account other than the stored user still falls
					// through to the failure message, and the stored password is left unchanged.
					if (user != null && user.userId != null && user.userId.length() > 0 && user.userId.equals(account)) {
						msg = owner.context.getString(R.string.account_common_user_change_password_success);
						
						// update new password
						ContentResolver resolver = owner.context.getContentResolver();
						user.password = newPassword;
						UserInfo.saveUser(resolver, user);
						
						s = true;
					}
				}
				
				if (!s) {
					msg = ErrorMessages.formatErrMsg(owner.context,
							R.string.account_common_user_change_password_failed,
							si.status, si.msg);
				}

			}
		} else {
			// The failure code is "HTTP" plus the status, so a 404 gives "HTTP404" and a 200 with
			// an empty body gives "HTTP200".
			msg = ErrorMessages.formatErrMsg(owner.context,
					R.string.account_common_user_change_password_failed,
					"HTTP" + http, null);
		}

		
		final boolean success = s;
		if (this.callback != null) {
			this.callback.onResult(success, msg);
		}
		
	}

};
