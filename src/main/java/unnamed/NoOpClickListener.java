/*
 * Dialog button handler that does nothing and does not keep its helper argument; it serves as the
 * decline action of the upgrade dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	NoOpClickListener(BkServiceHelper helper) {
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
