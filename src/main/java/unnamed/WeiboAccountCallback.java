/*
 * Receives the list of linked Weibo accounts for the account screen. It hides the progress
 * indicator and shows the message in a toast on failure. On success with data it replaces the
 * activity's accounts and rebuilds their views.
 */
package unnamed;

import com.welrerio.panguso.view.MyPanguWeiboAccountActivity;

import java.util.ArrayList;

public final class WeiboAccountCallback extends WeiboResultListener {
	public WeiboAccountCallback(MyPanguWeiboAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(boolean success, String message, Object data) {
		this.activity.showProgress(false, -1);
		MyPanguWeiboAccountActivity localActivity = this.activity;
		if (!success) {
			MessageToast.show(localActivity, message).show();
		} else if (data != null) {
			localActivity.accounts = ((ArrayList) data);
			this.activity.rebuildAccountViews();
		}
	}
	
	private MyPanguWeiboAccountActivity activity;
}
