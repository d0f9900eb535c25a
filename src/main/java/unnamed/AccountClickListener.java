/*
 * Click handler that starts binding for the one WeiboAccount it was built with, by calling
 * startBinding on the owning account activity.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguWeiboAccountActivity;

public final class AccountClickListener implements View.OnClickListener {
	private MyPanguWeiboAccountActivity activity;
	private WeiboAccount account;
	
	public AccountClickListener(MyPanguWeiboAccountActivity owner, WeiboAccount weiboAccount) {
		activity = owner;
		account = weiboAccount;
	}
	
	@Override
	public final void onClick(View v) {
		activity.startBinding(account);
	}
}
