/*
 * Dialog button handler that cancels, dismisses and clears the activity's loading dialog, then
 * calls onRefresh on that activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.welrerio.panguso.view.common.BasicActivity;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
	private BasicActivity activity;
	
	public DialogCancelListener(BasicActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.loadingDialog.cancel();
		activity.loadingDialog.dismiss();
		activity.loadingDialog = null;
		
		// 刷新
		activity.onRefresh();
	}
}
