/*
 * Closes the user-center screen once the save-result dialog is acknowledged, but only if the save
 * succeeded.
 */
package unnamed;

import android.content.DialogInterface;

final class SaveResultDialogListener implements DialogInterface.OnClickListener {
	SaveResultDialogListener(SaveProfileCallback paramSaveProfileCallback, boolean paramBoolean) {
		this.owner = paramSaveProfileCallback;
		// The stored flag is the success value from SaveProfileCallback; when it is false the
		// dialog only closes and editing goes on.
		this.visible = paramBoolean;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		if (this.visible) {
			this.owner.owner.activity.finish();
		}
	}
	
	private SaveProfileCallback owner;
	private boolean visible;
}
