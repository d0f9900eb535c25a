/*
 * Serves as both the post result listener and the OK handler of the info dialog it shows, so the
 * dialog itself can close the activity.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.welrerio.panguso.view.MyPanguFaWeiboActivity;

/**
 * Result of a post: hides the progress and shows the server's message. After a successful post
 * sent with back set, closing the message closes the screen.
 */
public final class WeiboSendCallback extends WeiboResultListener implements DialogInterface.OnClickListener {
	private MyPanguFaWeiboActivity activity;
	private boolean back;
	private Context context;

	public WeiboSendCallback(MyPanguFaWeiboActivity activity, boolean back, Context context) {
		this.activity = activity;
		this.back = back;
		this.context = context;
	}

	@Override
	public final void onResult(boolean success, String errMsg, Object data) {
		// requestId is reset to -1 before anything else, marking that no post is pending.
		activity.requestId = -1;
		activity.showProgress(false, -1);
		// When the post failed or back is false, the dialog gets no listener. For example, success
		// with back false shows the message and leaves the screen open.
		DialogUtils.showInfoDlg(context, errMsg, success && back ? this : null);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
