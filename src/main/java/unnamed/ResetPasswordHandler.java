/*
 * Holds the reset-password dialog's state, which its listeners share: the views, the user-info
 * manager, the pending request id and the SMS receiver. Each listener is created once here with a
 * reference to this handler and reads or writes those fields directly. The dialog and view fields
 * start null, so they must be set before any listener or showProgress runs.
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
import com.welrerio.panguso.view.VCodeSMSReceiver;

public final class ResetPasswordHandler {
	Context context = null;
	UserInfoManager userInfo = null;
	Dialog dialog = null;
	ViewGroup container = null;
	ProgressDialog progressDialog = null;

	TextView usernameView = null;
	View verifyCodeRow = null;
	TextView verifyCodeView = null;
	View vcodeRequestButton = null;
	View okButton = null;

    View cancelButton = null;
    
    /**
     * The value -1 means no request is pending; the callbacks and the cancel and dismiss paths
     * reset it to this value.
     */
    int requestId = -1;
    
    VCodeSMSReceiver smsReceiver = null;
	
	DialogInterface.OnDismissListener dismissListener = new ResetPasswordDismissListener(this);
	private DialogInterface.OnCancelListener cancelListener = new ResetPasswordCancelListener(this);
	View.OnClickListener verifyClickListener = new ResetPasswordVerifyClickListener(this);
	View.OnClickListener cancelClickListener = new ResetPasswordCancelClickListener(this);
	View.OnClickListener submitClickListener = new ResetPasswordSubmitClickListener(this);
	TextCallback vcodeCallback = new ResetPasswordVCodeCallback(this);

	public ResetPasswordHandler(Context context, UserInfoManager userInfo, UserInfoCallback callback) {
		super();
		this.context = context;
		this.userInfo = userInfo;
	}

	/**
	 * Builds the progress dialog lazily and reuses it until it is hidden or cancelled; the message
	 * id is read only when showing. In both cases the soft keyboard is then hidden for the focused
	 * child and both input fields, so container, usernameView and verifyCodeView must be non-null.
	 */
	final void showProgress(boolean bShow, int progressMsgId) {
		if (bShow) {
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(this.dialog.getContext(), R.style.pangu_dialog);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnCancelListener(cancelListener);
			}
			progressDialog.setMessage(context.getString(progressMsgId));
			progressDialog.show();
			// Set after show() because ProgressDialog installs its own layout when it is first
			// shown.
			progressDialog.setContentView(R.layout.progress_dialog);
		} else {
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusedView = container.getFocusedChild();
		if (focusedView != null) {
			im.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		im.hideSoftInputFromWindow(usernameView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		im.hideSoftInputFromWindow(verifyCodeView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	
}
