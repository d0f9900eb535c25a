/*
 * Requests a verification code for registration, and only the username is needed for it. An empty
 * username stops with focus and a message. The code type passed is "0", where the reset-password
 * flow passes "1". A negative request id means nothing started, so progress is hidden at once.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.R;

final class RegisterVerifyClickListener implements View.OnClickListener {
    final RegisterDialog handler;
    
    RegisterVerifyClickListener(RegisterDialog dlg) {
        handler = dlg;
    }

    public void onClick(View v) {
        CharSequence userName = handler.usernameView.getText();
        String username = userName != null ? userName.toString() : null;
        if (username == null || username.length() <= 0) {
            handler.usernameView.requestFocus();
            DialogUtils.showInfoDlg(handler.context,
                handler.context.getString(R.string.account_register_msg_no_username), null);
            return;
        }
        handler.showProgress(true, R.string.account_common_verifycode_processing);
        handler.pendingRequestId = handler.service.requestVerifyCode(
                username, "0", new RegisterVerifyCallback(this));
        if (handler.pendingRequestId < 0) {
            handler.showProgress(false, -1);
        }
    }
}
