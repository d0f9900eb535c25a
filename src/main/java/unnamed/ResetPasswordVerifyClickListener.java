/*
 * Requests a verification code for a password reset, and only the username is needed for it. An
 * empty username stops with focus and a message. The code type passed is "1", where the register
 * flow passes "0". A negative request id means nothing started, so progress is hidden at once.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.R;

final class ResetPasswordVerifyClickListener implements View.OnClickListener {
    final ResetPasswordHandler handler;
    
    ResetPasswordVerifyClickListener(ResetPasswordHandler dlg) {
        handler = dlg;
    }

    public void onClick(View v) {
        CharSequence loginId = handler.usernameView.getText();
        String username = loginId != null ? loginId.toString() : null;
        if (username == null || username.length() <= 0) {
            handler.usernameView.requestFocus();
            DialogUtils.showInfoDlg(handler.context,
                handler.context.getString(R.string.account_reset_password_msg_no_username), null);
            return;
        }
        handler.showProgress(true, R.string.account_common_verifycode_processing);
        handler.requestId = handler.userInfo.requestVerifyCode(
        	username, "1", new ResetPasswordVerifyCallback(this));
        if (handler.requestId < 0) {
            handler.showProgress(false, -1);
        }
    }
}
