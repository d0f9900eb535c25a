/*
 * Validates the change-password form and, if it passes, sends the request through the service's
 * requester and records it on the shared handler. The checks run in order: old password present,
 * new password present and valid, confirmation present and matching. The first failure focuses
 * that field and shows a message, and nothing is sent. On send, a ChangePasswordCallback is
 * wrapped in a ChangePasswordResponseHandler so the result returns to the handler's dialog.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;

final class ChangePasswordSubmitListener implements View.OnClickListener {
    final ChangePasswordHandler controller;
    ChangePasswordSubmitListener(ChangePasswordHandler controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View arg0) {
        CharSequence c = controller.oldPasswordView.getText();
        // Null text is treated like an empty field by the checks below.
        String oldPassword = (c != null) ? c.toString() : null;
        c = controller.newPasswordView.getText();
        String newPassword = (c != null) ? c.toString() : null;
        c = controller.confirmPasswordView.getText();
        String confirmPassword = (c != null) ? c.toString() : null;

        if (oldPassword == null || oldPassword.length() <= 0) {
            controller.oldPasswordView.requestFocus();
            DialogUtils.showInfoDlg(controller.context, controller.context
                    .getString(R.string.account_change_password_no_old_password), null);

        } else if (newPassword == null || newPassword.length() <= 0) {
            controller.newPasswordView.requestFocus();
            DialogUtils.showInfoDlg(controller.context, controller.context
                    .getString(R.string.account_change_password_no_new_password1), null);

        } else if (!UserInfoManager.isValidPassword(newPassword)) {
            controller.newPasswordView.requestFocus();
            DialogUtils.showInfoDlg(controller.context, controller.context
                    .getString(R.string.account_password_invalid), null);

        } else if (confirmPassword == null || confirmPassword.length() <= 0) {
            controller.confirmPasswordView.requestFocus();
            DialogUtils.showInfoDlg(controller.context, controller.context
                    .getString(R.string.account_change_password_no_new_password2), null);

        } else if (!newPassword.equals(confirmPassword)) {
            DialogUtils.showInfoDlg(controller.context, controller.context
                    .getString(R.string.account_change_password_not_match), null);
            controller.confirmPasswordView.requestFocus();

        } else {
            // The user id comes from the stored account data, not from the form; an empty or null
            // id skips the request and leaves requestId at -1.
            String userId = UserInfo.getUserId(controller.context.getContentResolver());
            // Progress is shown before the request starts so the cancel listener can abort it; it
            // is hidden again below if no request id is obtained.
            controller.showProgress(true, R.string.account_change_password_processing);
            UserInfoManager service = controller.service;
            ChangePasswordCallback callback = new ChangePasswordCallback(this);
            int requestId;
            // The request carries the user id, the old password and the new password; the response
            // handler also receives the user id and the new password.
            if (userId != null && userId.length() > 0 && oldPassword != null
                    && oldPassword.length() > 0 && newPassword != null
                    && newPassword.length() > 0) {
                // Build the change-password request URL with its query parameters
                String url = StringUtil.buildHttpUrl(StringUtil.setUrlParam(StringUtil.setUrlParam(
                        StringUtil.setUrlParam(AppConfig.getInstance(service.context)
                                .getServiceEntry("user_change_password", "/panguso/client/changePwd.action"),
                                "userid", userId),
                        "pwd", oldPassword), "newpwd", newPassword),
                        AppConfig.getInstance(service.context).serviceHost);
                // fetch returns the request id, and a negative value is treated below as a failed
                // start.
                requestId = service.requester.fetch(url,
                        new ChangePasswordResponseHandler(service, userId, newPassword, callback),
                        null, null, true);
            } else {
                Log.e("UserInfoHandler", "Invalid param. userId " + userId);
                requestId = -1;
            }
            // Storing the id lets the cancel listener abort the request; on a negative id, from a
            // missing user id or a failed fetch, the progress dialog is hidden at once.
            controller.pendingRequestId = requestId;
            if (controller.pendingRequestId < 0) {
                controller.showProgress(false, -1);
            }
        }
    }

}
