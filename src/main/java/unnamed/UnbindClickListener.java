/*
 * Asks before unbinding one Weibo account. On click it puts the account's weiboName in place of
 * the first "{0}" in the unbind-confirm string and shows a confirm dialog with
 * UnbindConfirmListener, which then removes the account.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguWeiboAccountActivity;

public final class UnbindClickListener implements View.OnClickListener {
	/**
	 * Package-visible, like account, so UnbindConfirmListener can reach both.
	 */
	final MyPanguWeiboAccountActivity activity;
	private Context context;
	final WeiboAccount account;
	
	public UnbindClickListener(MyPanguWeiboAccountActivity owner, Context ctx, WeiboAccount weiboAccount) {
		activity = owner;
		context = ctx;
		account = weiboAccount;
	}
	
	@Override
	public final void onClick(View v) {
		String msg = StringUtil.replaceFirst(context.getString(R.string.mypangu_weibo_unbind_confirm), "{0}", account.weiboName);
		DialogUtils.showConfirmDlg(context, null, msg, new UnbindConfirmListener(this), null);
	}
}
