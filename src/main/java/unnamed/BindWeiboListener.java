/*
 * Dialog button handler that opens the weibo account screen through the context of the given
 * WeiboHandler, whatever button index it receives.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.welrerio.panguso.view.MyPanguWeiboAccountActivity;

final class BindWeiboListener implements DialogInterface.OnClickListener {
	private WeiboHandler handler;

	BindWeiboListener(WeiboHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int which) {
		Intent intent = new Intent();
		intent.setClass(this.handler.context, MyPanguWeiboAccountActivity.class);
		this.handler.context.startActivity(intent);
	}
}
