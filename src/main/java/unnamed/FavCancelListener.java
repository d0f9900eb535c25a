/*
 * Reacts to the user cancelling the activity's progress dialog. It dismisses the dialog, clears
 * the activity's reference to it, then cancels the request, in that order.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.view.MyPanguFavActivity;

/**
 * On cancel of the progress dialog, closes it and cancels the pending request.
 */
public final class FavCancelListener implements DialogInterface.OnCancelListener {
	private MyPanguFavActivity activity;

	public FavCancelListener(MyPanguFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		Log.d("MyPanguFavActivity", "progress cancel");
		activity.progressDialog.dismiss();
		// After dismiss the field is cleared, so the activity keeps no reference to the cancelled
		// dialog.
		activity.progressDialog = null;
		activity.cancelRequest();
	}
}
