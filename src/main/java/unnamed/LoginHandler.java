/*
 * Holds the login dialog state that its listeners share: the dialog, its fields and checkbox
 * images, the progress dialog, the outstanding request id and the caller's callback. The listeners
 * are created with this instance and read these fields on each click. The views and dialog must
 * therefore be assigned before any click or showProgress call. The submit listener starts a login
 * and stores its id, and LoginCallback and LoginCancelListener clear it. The register and
 * reset-password listeners close this dialog and open their own, passing on the service and
 * callback.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;

public final class LoginHandler {
    Context context                  = null;
    UserInfoManager service          = null;
    /**
     * Called only on success, with true and null. It is also handed on to the register and
     * reset-password dialogs.
     */
    UserInfoCallback callback         = null;
    Dialog dialog                    = null;
    ViewGroup contentView            = null;
    ProgressDialog progressDialog    = null;

    TextView usernameView            = null;
    TextView passwordView            = null;
    View rememberPasswordCheckbox    = null;

    ImageView rememberPasswordImage  = null;

    View autoLoginCheckbox           = null;

    ImageView autoLoginImage         = null;
    View loginButton                 = null;
    View registerButton              = null;
    View forgetPasswordButton        = null;

    /**
     * -1 means no login request is outstanding.
     */
    int pendingRequestId             = -1;

    private DialogInterface.OnCancelListener cancelListener =
            new LoginCancelListener(this);
    View.OnClickListener rememberPasswordClickListener =
            new LoginRememberToggleListener(this);
    View.OnClickListener autoLoginClickListener =
            new LoginAutoLoginToggleListener(this);
    View.OnClickListener loginClickListener =
            new LoginSubmitListener(this);
    View.OnClickListener registerClickListener = 
            new RegisterClickListener(this);
    View.OnClickListener forgetPasswordClickListener =
            new ResetPasswordClickListener(this);

    public LoginHandler(Context context, UserInfoManager service,
            UserInfoCallback callback) {
        this.context = context;
        this.service = service;
        this.callback = callback;
    }

    /**
     * Unlike the change-password handler, the message here is fixed and is set once, when the
     * progress dialog is built.
     */
    final void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(dialog.getContext(),
                        R.style.pangu_dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(context
                        .getString(R.string.account_login_processing));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(cancelListener);
            }
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The keyboard is hidden whether progress is shown or hidden, from the focused child and
        // both text fields.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = contentView.getFocusedChild();
        if (focus != null)
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(usernameView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(passwordView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
