/*
 * Confirm-dialog handler that removes the listener's account through removeAccount on the owning
 * account activity; it does not check which button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

final class UnbindConfirmListener implements DialogInterface.OnClickListener {
	private UnbindClickListener owner;
	
	UnbindConfirmListener(UnbindClickListener listener) {
		owner = listener;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.activity.removeAccount(owner.account);
	}
}
