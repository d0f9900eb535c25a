/*
 * Handles the cancel button of the sex chooser by logging the click. The AlertDialog button closes
 * the dialog itself, and userInfo.sex stays unchanged.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

final class SexCancelListener implements DialogInterface.OnClickListener {
	SexCancelListener(SexClickListener owner) {
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		Log.d("MyPanguUserCenterActivity", "click cancel: " + paramInt);
	}
}
