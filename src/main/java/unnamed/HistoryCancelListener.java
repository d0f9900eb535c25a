/*
 * When the progress dialog is cancelled, it dismisses the dialog, clears the activity's reference
 * to it and then cancels the pending request.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.view.MyPanguHistoryActivity;

public final class HistoryCancelListener implements DialogInterface.OnCancelListener {
	private MyPanguHistoryActivity activity;

	public HistoryCancelListener(MyPanguHistoryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		Log.d("MyPanguHistoryActivity", "progress cancel");
		activity.progressDialog.dismiss();
		activity.progressDialog = null;
		activity.cancelRequest();
	}
}
