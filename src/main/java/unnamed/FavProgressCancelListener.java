/*
 * When the favorites progress dialog is cancelled, the dialog is dismissed and the handler's
 * reference to it is cleared. The pending request is cancelled only if a requester exists and the
 * id is not negative, and the id is then reset to -1.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

final class FavProgressCancelListener implements android.content.DialogInterface.OnCancelListener {
	
	FavProgressCancelListener(FavoriteHandler owner) {
		this.owner = owner;
	}

	@Override public final void onCancel(DialogInterface dialog) {
		Log.d("FavoriteHandler", "progress cancel");
		owner.progressDialog.dismiss();
		owner.progressDialog = null;
		if ( null != owner.currentRequester && owner.currentRequestId >= 0 ) {
			owner.currentRequester.cancel(owner.currentRequestId);
			owner.currentRequestId = -1;
		}
	}
	
	private FavoriteHandler owner;
}
