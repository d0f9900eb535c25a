/*
 * Keeps a reference to the account activity, so a listener set on one of that activity's views can
 * end it.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguWeiboAccountActivity;

/**
 * Finishes the owning account activity on any click of the view it is set on.
 */
public final class WeiboAccountFinishClickListener implements View.OnClickListener {
	private MyPanguWeiboAccountActivity activity;
	
	public WeiboAccountFinishClickListener(MyPanguWeiboAccountActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onClick(View v) {
		// The clicked view is not read; every click has the same effect.
		activity.finish();
	}
}
