/*
 * Runs when the add-account progress dialog is cancelled: it logs the cancel, dismisses the
 * activity's progressDialog, sets that field to null and then calls openGprs.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.view.MyPanguWeiboAddAccountActivity;

public final class AddAccountCancelListener implements DialogInterface.OnCancelListener {
	private MyPanguWeiboAddAccountActivity activity;
	
	public AddAccountCancelListener(MyPanguWeiboAddAccountActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		Log.d("MyPanguWeiboAddAccountActivity", "progress cancel");
		activity.progressDialog.dismiss();
		activity.progressDialog = null;
		activity.openGprs();
	}
}
