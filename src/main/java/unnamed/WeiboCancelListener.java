/*
 * Holds the post activity. On cancel it hides the progress through showProgress, then calls
 * cancelSend, and leaves the screen open.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.view.MyPanguFaWeiboActivity;

/**
 * Cancel of the post screen's progress dialog: closes it and cancels the pending post.
 */
public final class WeiboCancelListener implements DialogInterface.OnCancelListener {
	private MyPanguFaWeiboActivity activity;

	public WeiboCancelListener(MyPanguFaWeiboActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		Log.d("MyPanguFaWeiboActivity", "progress cancel");
		activity.showProgress(false, -1);
		activity.cancelSend();
	}
}
