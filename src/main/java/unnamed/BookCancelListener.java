/*
 * Cancelling the book screen's progress dialog dismisses it, clears the activity's reference to
 * it, calls openGprs and then closes the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.welrerio.panguso.view.MyPanguBookActivity;

public final class BookCancelListener implements android.content.DialogInterface.OnCancelListener {
	
	public BookCancelListener(MyPanguBookActivity activity) {
		this.activity = activity;
	}

	@Override public final void onCancel(DialogInterface dialog) {
		activity.progressDialog.dismiss();
		activity.progressDialog = null;
		activity.openGprs();
		activity.finish();
	}
	
	private MyPanguBookActivity activity;
}
