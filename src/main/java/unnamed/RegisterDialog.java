/*
 * Holds the registration dialog state that its listeners share: the dialog and container, the form
 * views, the progress dialog, the outstanding request id, the terms-accepted flag and the SMS
 * receiver for verification codes. RegisterClickListener fills these fields and shows the dialog.
 * The listeners created with this instance then read and update them on clicks, on cancelling the
 * progress dialog and on dismissal. showProgress dereferences the container and four text views,
 * so it must run only after that setup.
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
import com.welrerio.panguso.view.VCodeSMSReceiver;

public final class RegisterDialog {
    Context context                    = null;
    UserInfoManager service            = null;
    /**
     * The caller's callback, carried over from the login dialog.
     */
    UserInfoCallback callback           = null;
    Dialog dialog                      = null;
    ViewGroup container                = null;
    ProgressDialog progressDialog      = null;

    TextView usernameView              = null;
    TextView password1View             = null;
    TextView password2View             = null;
    View vcodeLine                     = null;
    TextView vcodeView                 = null;
    View vcodeRequestButton            = null;
    ImageView acceptTermsCheckbox      = null;
    TextView acceptTermsText           = null;
    TextView termsLinkView             = null;
    View loginButton                   = null;
    View registerButton                = null;

    /**
     * -1 means no request is outstanding; RegisterClickListener cancels a non-negative id before
     * setting up the form.
     */
    int pendingRequestId               = -1;
    /**
     * Set to false on each setup, with the checkbox image drawn to match.
     */
    boolean acceptTerms                = false;

    /**
     * Replaced on each setup after the previous one is unregistered; it passes received codes to
     * vcodeListener.
     */
    VCodeSMSReceiver smsReceiver       = null;

    DialogInterface.OnDismissListener dismissListener = new RegisterDismissListener(this);
    private DialogInterface.OnCancelListener cancelListener = 
            new RegisterCancelListener(this);
    View.OnClickListener vcodeRequestListener =
            new RegisterVerifyClickListener(this);
    View.OnClickListener acceptTermsListener =
            new RegisterAgreeClickListener(this);
    View.OnClickListener termsLinkListener =
            new TermsLinkClickListener(this);
    View.OnClickListener loginListener = 
            new RegisterCancelClickListener(this);
    View.OnClickListener registerListener = 
            new RegisterSubmitClickListener(this);

    TextCallback vcodeListener = 
            new VCodeCallback(this);

    public RegisterDialog(Context context, UserInfoManager service, UserInfoCallback callback) {
        this.context = context;
        this.service = service;
        this.callback = callback;
    }

    /**
     * Shows or hides the indeterminate progress dialog, with strId as the message resource when
     * showing, and hides the keyboard in both cases.
     */
    final void showProgress(boolean show, int strId) {
        if (show) {
            // Built once and reused until it is hidden or cancelled. The cancel listener is
            // attached here, so cancelling the spinner goes to RegisterCancelListener.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(dialog.getContext(),
                        R.style.pangu_dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(cancelListener);
            }
            // The message is set on every show so that each caller's strId is displayed.
            progressDialog.setMessage(context.getString(strId));
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);

        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The keyboard is hidden from the focused child and from each of the four text fields.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = container.getFocusedChild();
        if (focus != null)
            imm.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(usernameView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(password1View.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(password2View.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(vcodeView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
