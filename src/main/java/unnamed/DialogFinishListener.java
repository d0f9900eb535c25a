/*
 * Dialog button handler that finishes the activity held by its SmsShareResponseCallback, but only
 * when built with finish set to true; otherwise a click does nothing.
 */
package unnamed;

import android.content.DialogInterface;

final class DialogFinishListener implements DialogInterface.OnClickListener {
	private SmsShareResponseCallback owner;
	private boolean finishOnClose;
	
	DialogFinishListener(SmsShareResponseCallback callback, boolean finish) {
		owner = callback;
		finishOnClose = finish;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (finishOnClose) {
			owner.activity.finish();
		}
	}
}
