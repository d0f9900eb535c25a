/*
 * Handles the server reply to a login request. The login succeeds on HTTP 200 with status "0" and
 * a parsed user with a non-empty userId. In that case it copies the typed password into that user,
 * sets AppConfig.loggedIn, writes UID and phoneNum to the "TranscodeServer" preferences and saves
 * the user. The callback, if set, is called exactly once either way.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welrerio.panguso.R;

final class LoginResponseHandler extends FetchCallback {
	private UserInfoManager owner;
	private String password; // password of the login successful
	private UserInfoCallback callback;

	LoginResponseHandler(UserInfoManager owner, String password, UserInfoCallback callback) {
		this.owner = owner;
		this.password = password;
		this.callback = callback;
	}

	@Override
	public final void onResult(int httpCode, String url, String mime, byte[] data, Object cookie) {

	     boolean s = false;
	   
		Log.d("UserInfoHandler", "request login return. http: " + httpCode + ", data:" + data);
		String msg = "";

		if (200 == httpCode && data != null && data.length > 0)
		{
			StatusInfo si = StatusInfo.parseStatus(data);
			if (si != null && si.status != null && si.status.length() > 0) {
				// Login success
				if ("0".equals(si.status)) {
					UserInfo user = UserInfo.parseUser(data);
					if (user != null && user.userId != null && user.userId.length() > 0) {
						user.password = password;
					
						AppConfig.getInstance(owner.context).loggedIn = true; // 标记用户已登录
						
						// commit() writes synchronously, so these values are stored before the
						// callback runs.
						SharedPreferences sp = owner.context.getSharedPreferences("TranscodeServer",
								Context.MODE_PRIVATE);
						
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("UID", user.userId);
						editor.putString("phoneNum", user.msisdn);
						editor.commit();
						
						
						UserInfo.saveUser(owner.context.getContentResolver(), user);
						s = true;
					}
				}
				
				// Covers both a nonzero status and a status of "0" whose body yields no usable
				// user.
				if (!s) {
					msg = ErrorMessages.formatErrMsg(owner.context, R.string.account_common_user_login_failed,
							si.status, si.msg);
				}

			}
		} else {
			// Any transport failure, including a 200 with an empty body, gets the generic network
			// error text instead of a formatted code.
			msg = owner.context.getResources().getString(R.string.error_network_failed);
		}
		
		final boolean success = s;
		if (this.callback != null) {
			this.callback.onResult(success, msg);
		}

	}
	
}
