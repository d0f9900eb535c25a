/*
 * Submits the register form. It checks the fields in a fixed order and stops at the first failure,
 * putting focus on the bad field and showing an info message. It then posts the registration and
 * records its request id so the cancel and dismiss handlers can stop it. The result arrives
 * through RegisterCallback.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;

final class RegisterSubmitClickListener implements View.OnClickListener {
    final RegisterDialog handler;
    
    RegisterSubmitClickListener(RegisterDialog dlg) {
        handler = dlg;
    }
    
    public void onClick(View v) {
        // Text that comes back null stays null, so the checks below treat it the same as empty
        // text.
        CharSequence userName = handler.usernameView.getText();
        String username = userName != null ? userName.toString() : null;
        CharSequence password1Text = handler.password1View.getText();
        String password1 = password1Text != null ? password1Text.toString() : null;
        CharSequence password2Text = handler.password2View.getText();
        String password2 = password2Text != null ? password2Text.toString() : null;
        if (username == null || username.length() <= 0) {
            handler.usernameView.requestFocus();
            DialogUtils.showInfoDlg(handler.context,
                handler.context.getString(R.string.account_register_msg_no_username), null);
            return;
        }
        if (password1 == null || password1.length() <= 0) {
            handler.password1View.requestFocus();
            DialogUtils.showInfoDlg(handler.context,
                handler.context.getString(R.string.account_register_msg_no_password), null);
            return;
        }
        // The format check runs only once the first password is known to be non-empty; the
        // confirmation field is checked after it.
        if (!UserInfoManager.isValidPassword(password1)) {
            handler.password1View.requestFocus();
            DialogUtils.showInfoDlg(handler.context,
                handler.context.getString(R.string.account_password_invalid), null);
            return;
        }
        if (password2 == null || password2.length() <= 0) {
            handler.password2View.requestFocus();
            DialogUtils.showInfoDlg(handler.context,
                handler.context.getString(R.string.account_register_msg_no_repassword), null);
            return;
        }
        // Compared only after both passwords are non-empty; a mismatch sends focus to the
        // confirmation field.
        if (!password1.equals(password2)) {
            DialogUtils.showInfoDlg(handler.context,
                handler.context.getString(R.string.account_register_password_not_match), null);
            handler.password2View.requestFocus();
            return;
        }        
        CharSequence verifyCode = handler.vcodeView.getText();
        String vcode = verifyCode != null ? verifyCode.toString() : null;
        // A missing code also makes its row visible, so the user can reach the field and fill it
        // in.
        if (vcode == null || vcode.length() <= 0) {
            handler.vcodeLine.setVisibility(View.VISIBLE);
            handler.vcodeView.requestFocus();
            DialogUtils.showInfoDlg(handler.context,
                    handler.context.getString(R.string.account_register_msg_no_vcode), null);
            return;
        }
        // Terms are checked last, so a user with empty or invalid fields sees those messages
        // before this one.
        if (!handler.acceptTerms) {
            DialogUtils.showInfoDlg(handler.context,
                    handler.context.getString(R.string.account_register_terms_not_accept), null);
            return;
        }
        // Progress is shown before the request starts; if the request cannot be started, it is
        // hidden again below.
        handler.showProgress(true, R.string.account_register_processing);
        UserInfoManager service = handler.service;
        RegisterCallback callback = new RegisterCallback(this);
        int requestId;
        if (username != null && username.length() > 0 && password1 != null && password1.length() > 0) {
            // The register service entry, with the given path as default, gets the channel, bk and
            // op=register parameters from the app config. It is then joined with the service host.
            String url = StringUtil.buildHttpUrl(StringUtil.setUrlParam(StringUtil.setUrlParam(StringUtil.setUrlParam(
                    AppConfig.getInstance(service.context).getServiceEntry("user_register", "/panguso/client/register.action"),
                    "channel", AppConfig.getInstance(service.context).market),
                    "bk", AppConfig.getInstance(service.context).bk),
                    "op", "register"), AppConfig.getInstance(service.context).serviceHost);
            // The username fills both the msisdn and the nickname of the user info sent to the
            // server.
            UserInfo userInfo = new UserInfo();
            userInfo.msisdn = username;
            userInfo.password = password1;
            userInfo.nickname = username;
            // Request body: optional verify code followed by the user info XML
            StringBuilder builder = new StringBuilder(128);
            builder.append("<xml>");
            if (vcode != null && vcode.length() > 0) {
                // & is replaced first; otherwise the & inside &lt; and &gt; would be escaped
                // again. For example, "a<b&c" becomes "a&lt;b&amp;c".
                builder.append("<verifyCode>"
                        + vcode.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                        + "</verifyCode>");
            }
            builder.append(userInfo.toXml());
            builder.append("</xml>");
            Log.d("UserInfoHandler", "Register: " + username);
            // The body is sent as UTF-8 bytes, matching the declared content type. The password is
            // also handed to the response handler along with the callback.
            byte[] body = StringUtil.toBytes(builder.toString(), "UTF-8");
            requestId = service.requester.postRequest(url, null, "text/xml;charset=UTF-8", body,
                    new RegisterResponseHandler(service, password1, callback), null, null, true);
        } else {
            Log.e("UserInfoHandler", "Invalid param. userName " + username);
            requestId = -1;
        }
        // A negative id means no request is running, so the progress dialog is closed right away;
        // otherwise the callback closes it when the result arrives.
        handler.pendingRequestId = requestId;
        if (handler.pendingRequestId < 0) {
            handler.showProgress(false, -1);
        }
    }
}
