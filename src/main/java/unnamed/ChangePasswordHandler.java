/*
 * Holds the state that the change-password dialog and its listeners share: the dialog and its
 * input views, the progress dialog and the id of the outstanding request. The listeners are
 * created with this instance and reach back into these fields. The submit listener starts a
 * request and stores its id here, and the callback and the cancel listener reset it to -1. The
 * caller must assign dialog, container and the three password views before showProgress runs,
 * because it dereferences them.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.welrerio.panguso.R;

public final class ChangePasswordHandler {
    public Context context           = null;
    public UserInfoManager service   = null;
    public Dialog dialog             = null;
    public ViewGroup container       = null;
    ProgressDialog progressDialog    = null;
    public TextView oldPasswordView  = null;
    public TextView newPasswordView  = null;
    public TextView confirmPasswordView = null;
    public View topView              = null;
    public View bottomView           = null;
    /**
     * -1 means no request is outstanding; the cancel listener calls cancelRequest only when this
     * is zero or more.
     */
    public int pendingRequestId      = -1;

    private DialogInterface.OnCancelListener cancelListener = 
            new ChangePasswordCancelListener(this);
    public View.OnClickListener closeClickListener =
            new ChangePasswordCloseListener(this);
    public View.OnClickListener submitClickListener =
            new ChangePasswordSubmitListener(this);

    public ChangePasswordHandler(Context context, UserInfoManager service) {
        this.context = context;
        this.service = service;
    }

    /**
     * Shows or hides the indeterminate progress dialog and always hides the soft keyboard; strId
     * is the message resource when showing, and callers pass -1 when hiding, where it is not read.
     */
    final void showProgress(boolean show, int strId) {
        if (show) {
            // Built once and reused across show calls until it is hidden or cancelled, both of
            // which set it to null.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(dialog.getContext(),
                        R.style.pangu_dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(cancelListener);
            }
            progressDialog.setMessage(context.getString(strId));
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);

        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The keyboard is hidden from the focused child and from each password field in turn.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = container.getFocusedChild();
        if (focus != null)
            imm.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(oldPasswordView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(newPasswordView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(confirmPasswordView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
