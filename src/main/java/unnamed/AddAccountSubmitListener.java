/*
 * Checks the add-account form on click. A null or empty username moves focus to the username
 * field; otherwise a null or empty password moves focus to the password field.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguWeiboAddAccountActivity;

public final class AddAccountSubmitListener implements View.OnClickListener {
	private MyPanguWeiboAddAccountActivity activity;
	
	public AddAccountSubmitListener(MyPanguWeiboAddAccountActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onClick(View v) {
		String name = AppUtils.getViewText(activity.usernameEdit);
		String pswd = AppUtils.getViewText(activity.passwordEdit);
		if ((null == name || name.length() <= 0)
				) {
			activity.usernameEdit.requestFocus();
		} else if ((null == pswd || pswd.length() <= 0)
				) {
			activity.passwordEdit.requestFocus();
		}  else {
			// Only with both fields filled does it call openGprs and show the processing progress.
			activity.openGprs();
			activity.showProgress(true, R.string.mypangu_weobp_processing);
			// When pendingRequestId is still negative at this point, the progress shown just
			// before is hidden again at once.
			if (activity.pendingRequestId < 0) {
				activity.showProgress(false, -1);
			}
		}
	}
}
