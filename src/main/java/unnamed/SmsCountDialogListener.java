/*
 * Dialog button handler for the free-SMS-count dialog; any button click finishes the activity
 * owned by its SmsCountCallback.
 */
package unnamed;

import android.content.DialogInterface;

final class SmsCountDialogListener implements DialogInterface.OnClickListener {
	private SmsCountCallback owner;
	
	SmsCountDialogListener(SmsCountCallback callback) {
		owner = callback;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}
}
