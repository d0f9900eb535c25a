/*
 * Completion callback for an account operation on MyPanguWeiboAccountActivity: it hides the
 * progress indicator first, then shows a toast with the error message on failure, or on success
 * updates the matching listed account and calls openGprs.
 */
package unnamed;

import com.welrerio.panguso.view.MyPanguWeiboAccountActivity;

public final class AccountOperationCallback extends WeiboResultListener {
	private MyPanguWeiboAccountActivity activity;
	private WeiboAccount account;
	
	public AccountOperationCallback(MyPanguWeiboAccountActivity owner, WeiboAccount weiboAccount) {
		activity = owner;
		account = weiboAccount;
	}
	
	@Override
	public final void onResult(boolean success, String errorMessage, Object data) {
		activity.showProgress(false, -1);
		if (!success) {
			MessageToast.show(activity, errorMessage).show();	
		} else {
			// The list entry is found with indexOf, which uses equals; when no entry matches
			// (index -1), only openGprs runs.
			int index = activity.accounts.indexOf(account);
			if (index >= 0) {
				((WeiboAccount) activity.accounts.get(index)).userId = "";
			}
			activity.openGprs();
		}
	}
}
