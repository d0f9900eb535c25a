/*
 * Runs the confirmed delete of the selected history items. It cancels any running request and
 * shows progress. It then POSTs an XML body listing the selected items to the configured delete
 * service, with DeleteCallback handling the result. The request id is stored on the activity, and
 * a negative id means nothing was sent, in which case the progress is hidden again.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguHistoryActivity;

import java.util.ArrayList;
import java.util.Iterator;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	DeleteConfirmListener(HistoryDeleteListener paramHistoryDeleteListener, Context paramContext, ArrayList paramArrayList) {
		this.owner = paramHistoryDeleteListener;
		this.context = paramContext;
		this.items = paramArrayList;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.owner.activity.cancelRequest();
		this.owner.activity.showProgress(true, R.string.mypangu_history_processing);
		MyPanguHistoryActivity localMyPanguHistoryActivity = this.owner.activity;
		HistoryManager localHistoryManager = this.owner.activity.presenter ;
		String str1 = UserInfo.getUserId(this.context.getContentResolver());
		ArrayList localArrayList = this.items;
		DeleteCallback localDeleteCallback = new DeleteCallback(this);
		int j;
		// A null or empty selection, or a missing user id, sends nothing and yields -1.
		if ((localArrayList == null) || (localArrayList.size() <= 0) || (str1 == null) || (str1.length() <= 0)) {
			Log.e("HistoryHandler", "Invalid param. histories:" + localArrayList + ",userId:" + str1);
			j = -1;
		} else {
			// The endpoint comes from app config under "history_del" with a built-in default, made
			// absolute against the service host. The user id is not part of the URL here.
			str1 = StringUtil.buildHttpUrl(AppConfig.getInstance(localHistoryManager.context).getServiceEntry("history_del", "/panguso/client/delSearchHostroy.action"), AppConfig.getInstance(localHistoryManager.context).serviceHost);
			StringBuilder localStringBuilder = new StringBuilder(128);
			// The body nests one history element per item inside xml/result/historylist. For one
			// item it reads
			// <history><rowid>R</rowid><searchid>S</searchid><url><![CDATA[U]]></url></history>.
			// Only the URL is wrapped in CDATA; rowid and searchid are appended as-is.
			localStringBuilder.append("<xml>");
			localStringBuilder.append("<result>");
			localStringBuilder.append("<historylist>");
			Iterator localIterator = localArrayList.iterator();
			while (localIterator.hasNext()) {
				PanguHistoryItem localHistoryItem = (PanguHistoryItem) localIterator.next();
				localStringBuilder.append("<history>");
				localStringBuilder.append("<rowid>").append(localHistoryItem.rowId).append("</rowid>");
				localStringBuilder.append("<searchid>").append(localHistoryItem.searchId).append("</searchid>");
				localStringBuilder.append("<url><![CDATA[").append(localHistoryItem.url).append("]]></url>");
				localStringBuilder.append("</history>");
			}
			localStringBuilder.append("</historylist>");
			localStringBuilder.append("</result>");
			localStringBuilder.append("</xml>");
			String str3 = localStringBuilder.toString();
			// The body is encoded as UTF-8 to match the declared content type.
			j = localHistoryManager.callback.postRequest(str1, null, "text/xml;charset=UTF-8", StringUtil.toBytes(str3, "UTF-8"), new HistoryDelHandler(localHistoryManager, localDeleteCallback), null, null, true);
			}
		localMyPanguHistoryActivity.requestId = j;
		if (this.owner.activity.requestId < 0) {
			this.owner.activity.showProgress(false, -1);
		}
	}
	
	final HistoryDeleteListener owner;
	final Context context;
	private ArrayList items;
}
