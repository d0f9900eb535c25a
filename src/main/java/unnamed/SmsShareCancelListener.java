/*
 * When the progress dialog is cancelled, it dismisses the dialog, clears the activity's reference
 * to it and calls openGprs on the activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.view.MyPanguSMSShareActivity;

public final class SmsShareCancelListener implements DialogInterface.OnCancelListener {
	private MyPanguSMSShareActivity activity;

	public SmsShareCancelListener(MyPanguSMSShareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		Log.d("MyPanguSMSShareActivity", "progress cancel");
		// progressDialog must still be set here, because it is used before being cleared.
		activity.progressDialog.dismiss();
		activity.progressDialog = null;
		activity.openGprs();
	}
}
