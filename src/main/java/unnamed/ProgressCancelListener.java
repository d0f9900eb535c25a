/*
 * When the progress dialog is cancelled, dismisses it, clears the activity's reference to it,
 * cancels the pending request and closes the activity.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.welrerio.panguso.view.BookDetailActivity;

public final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
	private BookDetailActivity activity;
	
	public ProgressCancelListener(BookDetailActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		BookDetailActivity.getProgressDialog(activity).dismiss();
		BookDetailActivity.clearProgressDialog(activity, (ProgressDialog) null);
		activity.cancelRequest();
		activity.finish();
	}
}
