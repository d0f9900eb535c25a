/*
 * Runs the confirmed clear-history action. It cancels any running request and shows progress. It
 * then builds a request URL from the stored user id and the rowid of the first record and starts
 * the fetch through the history presenter, with ClearCallback handling the result. The returned
 * request id is kept on the activity, and a negative id means nothing was sent.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguHistoryActivity;

import java.util.ArrayList;

final class ClearConfirmListener implements DialogInterface.OnClickListener {
	ClearConfirmListener(HistoryClearListener paramHistoryClearListener, Context paramContext) {
		this.owner = paramHistoryClearListener;
		this.context = paramContext;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.owner.activity.cancelRequest();
		this.owner.activity.showProgress(true, R.string.mypangu_history_processing);
		ArrayList localArrayList = new ArrayList(1);
		localArrayList.add("-1");
		MyPanguHistoryActivity localMyPanguHistoryActivity = this.owner.activity;
		HistoryManager localHistoryManager = this.owner.activity.presenter;
		String str3 = UserInfo.getUserId(this.context.getContentResolver());
		// Reads records.get(0), so records must be non-empty; HistoryClearListener checks this
		// before showing the confirm dialog.
		String str2 = ((PanguHistoryItem) this.owner.activity.records.get(0)).rowId;
		ClearCallback localClearCallback = new ClearCallback(this);
		int j;
		// With a missing rowid or user id no request is made, and the id -1 makes the code below
		// hide the progress again.
		if ((str2 == null) || (str2.length() <= 0) || (str3 == null) || (str3.length() <= 0)) {
			Log.e("HistoryHandler", "Invalid param. rowId:" + str2 + ",userId:" + str3);
			j = -1;
		} else {
			// The service path comes from app config under "history_clear", with a built-in
			// default. The userid and rowid are added as URL parameters and the result is made
			// absolute against the configured service host.
			str3 = StringUtil.buildHttpUrl(StringUtil.setUrlParam(StringUtil.setUrlParam(AppConfig.getInstance(localHistoryManager.context).getServiceEntry("history_clear", "/panguso/client/delOneDaySearchHostroy.action"), "userid", str3), "rowid", str2), AppConfig.getInstance(localHistoryManager.context).serviceHost);
			j=localHistoryManager.callback.fetch( str3, new HistoryClearHandler(localHistoryManager, localClearCallback), null, null, true);
		}
		localMyPanguHistoryActivity.requestId = j;
		// A negative id means the request was not started, so the progress shown above is hidden
		// here; otherwise ClearCallback hides it.
		if (this.owner.activity.requestId < 0) {
			this.owner.activity.showProgress(false, -1);
		}
	}
	
	final HistoryClearListener owner;
	final Context context;
}
