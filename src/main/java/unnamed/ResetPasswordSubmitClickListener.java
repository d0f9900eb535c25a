/*
 * Submits the reset form, which needs a username and a verification code. It stops at the first
 * missing one, putting focus on it and showing a message. It then starts a fetch and stores its id
 * in the handler for the cancel and dismiss listeners; ResetPasswordCallback reports the outcome.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;

final class ResetPasswordSubmitClickListener implements View.OnClickListener {
    final ResetPasswordHandler handler;
    
    ResetPasswordSubmitClickListener(ResetPasswordHandler dlg) {
        handler = dlg;
    }
    
    public void onClick(View v) {
        CharSequence loginId = handler.usernameView.getText();
        // Text that comes back null stays null and fails the same check as empty text.
        String username = loginId != null ? loginId.toString() : null;
        if (username == null || username.length() <= 0) {
            handler.usernameView.requestFocus();
            DialogUtils.showInfoDlg(handler.context,
                handler.context.getString(R.string.account_reset_password_msg_no_username), null);
            return;
        }
        
        CharSequence verifyCode = handler.verifyCodeView.getText();
        String vcode = verifyCode != null ? verifyCode.toString() : null;
        if (vcode == null || vcode.length() <= 0) {
            // A missing code also reveals the code row, so the field can be filled in.
            handler.verifyCodeRow.setVisibility(View.VISIBLE);
            handler.verifyCodeView.requestFocus();
            DialogUtils.showInfoDlg(handler.context,
                handler.context.getString(R.string.account_reset_password_msg_no_vcode), null);
            return;
        }
        // Progress is shown before the fetch. A negative id below means the fetch did not start,
        // and progress is taken down again.
        handler.showProgress(true, R.string.account_reset_password_processing);
        UserInfoManager manager = handler.userInfo;
        ResetPasswordCallback callback = new ResetPasswordCallback(this);
        int requestId;
        if (username != null && username.length() > 0 && vcode != null && vcode.length() > 0) {
            // GET to the reset endpoint, or its default path, with the username as "account" and
            // the code as "verycode", then the service host. No password is sent here.
            String url = StringUtil.buildHttpUrl(StringUtil.setUrlParam(StringUtil.setUrlParam(
                    AppConfig.getInstance(manager.context).getServiceEntry("user_reset_password", "/panguso/client/resetPwd.action"),
                    "account", username), "verycode", vcode), AppConfig.getInstance(manager.context).serviceHost);
            requestId = manager.requester.fetch(url, new ResetPasswordResponseHandler(manager, callback), null, null, true);
        } else {
            Log.e("UserInfoHandler", "Invalid param. userName: " + username + ", vcode:" + vcode);
            requestId = -1;
        }
        // Stored even when negative, so the handler never keeps an older request id.
        handler.requestId = requestId;
        if (handler.requestId < 0) {
            handler.showProgress(false, -1);
        }
    }
}
