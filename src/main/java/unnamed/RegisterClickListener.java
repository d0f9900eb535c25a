/*
 * Switches from the login dialog to registration. It closes the login dialog and builds a
 * RegisterDialog that shares the login's service and callback. It inflates the registration layout
 * into it and wires each view to that object's listeners. It then shows the layout in a custom
 * alert dialog whose dismissal goes to the RegisterDialog, and registers an SMS receiver that
 * passes verification codes to its code callback. The RegisterDialog's showProgress and listeners
 * depend on this setup having run.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.VCodeSMSReceiver;

final class RegisterClickListener implements View.OnClickListener {
    private LoginHandler owner;

    RegisterClickListener(LoginHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View arg0) {
        owner.dialog.dismiss();

        UserInfoManager service = owner.service;
        UserInfoCallback callback = owner.callback;
        // The new dialog uses the service's context rather than the login dialog's context.
        RegisterDialog register = new RegisterDialog(service.context, service, callback);
        if (register.dialog != null) {
            register.dialog.dismiss();
            register.dialog = null;
            register.container = null;
        }
        if (register.pendingRequestId >= 0) {
            register.service.cancelRequest(register.pendingRequestId);
        }
        register.pendingRequestId = -1;
        // If inflation returns null, the view lookups and listeners are skipped, but the alert
        // dialog is still created and shown.
        register.container = (ViewGroup) View.inflate(register.context,
                R.layout.dialog_account_register, null);
        if (register.container != null) {
            register.usernameView = (TextView) register.container.findViewById(R.id.username);
            register.password1View = (TextView) register.container.findViewById(R.id.password1);
            register.password2View = (TextView) register.container.findViewById(R.id.password2);
            register.vcodeLine = register.container.findViewById(R.id.vcode_line);
            register.vcodeView = (TextView) register.container.findViewById(R.id.vcode);
            register.vcodeRequestButton = (ImageView) register.container.findViewById(R.id.vocde_req_btn);
            register.acceptTermsCheckbox = (ImageView) register.container
                    .findViewById(R.id.checkbox_accept_terms);
            register.acceptTermsText = (TextView) register.container.findViewById(R.id.text_accept_terms);
            register.termsLinkView = (TextView) register.container.findViewById(R.id.terms_link);
            register.loginButton = register.container.findViewById(R.id.btn_login);
            register.registerButton = register.container.findViewById(R.id.btn_register);
            register.vcodeRequestButton.setOnClickListener(register.vcodeRequestListener);
            register.acceptTermsCheckbox.setOnClickListener(register.acceptTermsListener);
            register.acceptTermsText.setOnClickListener(register.acceptTermsListener);
            register.termsLinkView.setOnClickListener(register.termsLinkListener);
            register.loginButton.setOnClickListener(register.loginListener);
            register.registerButton.setOnClickListener(register.registerListener);
            // The username field is prefilled with the stored account name when one exists.
            String username = UserInfo.getUserName(register.context.getContentResolver());
            if (username != null && username.length() > 0) {
                register.usernameView.setText(username);
            }
            // Each registration starts with the verification-code row visible and the terms not
            // accepted, with the checkbox drawn off to match acceptTerms.
            register.vcodeLine.setVisibility(View.VISIBLE);
            register.acceptTerms = false;
            register.acceptTermsCheckbox.setImageResource(R.drawable.account_checkbox_off);
        }
        CustomAlertDialog panguDialog = new CustomAlertDialog(register.context, R.style.pangu_dialog);
        register.dialog = panguDialog;
        register.dialog.setOnDismissListener(register.dismissListener);
        panguDialog.setCustomView(register.container);
        panguDialog.show();
        // Any earlier receiver is unregistered before a new one is made, so only one receiver
        // delivers codes to this dialog.
        if (register.smsReceiver != null) {
            register.smsReceiver.unregister(register.context);
            register.smsReceiver = null;
        }
        register.smsReceiver = new VCodeSMSReceiver(register.vcodeListener);
        register.smsReceiver.register(register.context);
    }
}
