/*
 * Switches from the login dialog to password reset. It closes the login dialog, builds a
 * ResetPasswordHandler that shares the login's service and callback, and inflates the reset
 * layout. It connects the layout's code-request, OK and cancel buttons to the handler's listeners.
 * It then shows the layout in a custom alert dialog that reports dismissal to the handler, and
 * registers an SMS receiver that passes codes to the handler's code callback.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.VCodeSMSReceiver;

final class ResetPasswordClickListener implements View.OnClickListener {
    private LoginHandler owner;

    ResetPasswordClickListener(LoginHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View arg0) {
        owner.dialog.dismiss();

        UserInfoManager service = owner.service;
        UserInfoCallback callback = owner.callback;
        // As with registration, the handler gets the service's context rather than the login
        // dialog's context.
        ResetPasswordHandler reset = new ResetPasswordHandler(service.context, service, callback);
        if (reset.dialog != null) {
            reset.dialog.dismiss();
            reset.dialog = null;
            reset.container = null;
        }
        if (reset.requestId >= 0) {
            reset.userInfo.cancelRequest(reset.requestId);
        }
        reset.requestId = -1;
        // If inflation returns null, the view lookups and listeners are skipped, but the alert
        // dialog is still created and shown.
        reset.container = (ViewGroup) View.inflate(reset.context,
                R.layout.dialog_account_reset_password, null);
        if (reset.container != null) {
            reset.usernameView = (TextView) reset.container.findViewById(R.id.username);
            reset.verifyCodeRow = reset.container.findViewById(R.id.vcode_line);
            reset.verifyCodeView = (TextView) reset.container.findViewById(R.id.vcode);
            reset.vcodeRequestButton = (ImageView) reset.container.findViewById(R.id.vocde_req_btn);
            reset.okButton = reset.container.findViewById(R.id.btn_ok);
            reset.cancelButton = reset.container.findViewById(R.id.btn_cancel);
            reset.vcodeRequestButton.setOnClickListener(reset.verifyClickListener);
            reset.okButton.setOnClickListener(reset.submitClickListener);
            reset.cancelButton.setOnClickListener(reset.cancelClickListener);
            // The stored account name, when present, prefills the username field.
            String username = UserInfo.getUserName(reset.context.getContentResolver());
            if (username != null && username.length() > 0) {
                reset.usernameView.setText(username);
            }
            reset.verifyCodeRow.setVisibility(View.VISIBLE);
        }
        CustomAlertDialog panguDialog = new CustomAlertDialog(reset.context, R.style.pangu_dialog);
        reset.dialog = panguDialog;
        reset.dialog.setOnDismissListener(reset.dismissListener);
        panguDialog.setCustomView(reset.container);
        panguDialog.show();
        // The previous receiver is unregistered first, so only one receiver delivers codes for
        // this dialog.
        if (reset.smsReceiver != null) {
            reset.smsReceiver.unregister(reset.context);
            reset.smsReceiver = null;
        }
        reset.smsReceiver = new VCodeSMSReceiver(reset.vcodeCallback);
        reset.smsReceiver.register(reset.context);
    }
}
