/*
 * Checks that the login form has a username and a password, then starts the login through the
 * service with a LoginCallback and records the request id on the handler.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.R;

final class LoginSubmitListener implements View.OnClickListener {
    final LoginHandler owner;
    LoginSubmitListener(LoginHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View arg0) {
        CharSequence c = owner.usernameView.getText();
        // Null text counts as empty. The username is checked first, so with both fields empty only
        // the username message appears.
        String username = c != null ? c.toString() : null;
        c = owner.passwordView.getText();
        String password = c != null ? c.toString() : null;

        if (username == null || username.length() <= 0) {
            owner.usernameView.requestFocus();
            DialogUtils.showInfoDlg(owner.context, owner.context
                    .getString(R.string.account_login_msg_no_username), null);
        } else if (password == null || password.length() <= 0) {
            owner.passwordView.requestFocus();
            DialogUtils.showInfoDlg(owner.context, owner.context
                    .getString(R.string.account_login_msg_no_password), null);
        } else {

            // Progress is shown before the call so a cancel can reach the request. A negative id
            // from login means nothing started, so progress is hidden again.
            owner.showProgress(true);
            owner.pendingRequestId = owner.service.login(username, password,
                    new LoginCallback(this));
            if (owner.pendingRequestId < 0) {
                owner.showProgress(false);
            }
        }
    }
}
