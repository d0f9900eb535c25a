/*
 * Cancel handler for the account screen's progress dialog. Cancelling the dialog also abandons the
 * pending request and closes the whole activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.view.MyPanguWeiboAccountActivity;

public final class WeiboAccountProgressCancelListener implements DialogInterface.OnCancelListener {
	private MyPanguWeiboAccountActivity activity;
	
	public WeiboAccountProgressCancelListener(MyPanguWeiboAccountActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		Log.d("MyPanguWeiboAccountActivity", "progress cancel");
		// Assumes progressDialog is still set. It is cleared before the pending request is
		// cancelled and the activity finishes.
		activity.progressDialog.dismiss();
		activity.progressDialog = null;
		// Runs after progressDialog is cleared, so code reached from here finds no dialog set.
		activity.cancelPendingRequest();
		activity.finish();
	}
}
