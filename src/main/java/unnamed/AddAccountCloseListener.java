/*
 * Click handler that closes the add-account screen by calling finish on the activity passed to its
 * constructor; the clicked view is ignored.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguWeiboAddAccountActivity;

public final class AddAccountCloseListener implements View.OnClickListener {
	private MyPanguWeiboAddAccountActivity activity;
	
	public AddAccountCloseListener(MyPanguWeiboAddAccountActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
