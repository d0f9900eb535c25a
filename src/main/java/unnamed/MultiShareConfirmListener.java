/*
 * Acknowledges the multiple-selection notice by sharing the first selected item only. It builds
 * the same title-plus-URL text as the single-selection path in HistoryShareListener.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import java.util.ArrayList;

final class MultiShareConfirmListener implements DialogInterface.OnClickListener {
	MultiShareConfirmListener(HistoryShareListener paramHistoryShareListener, ArrayList paramArrayList, Context paramContext) {
		this.shareListener = paramHistoryShareListener;
		this.selectedItems = paramArrayList;
		this.context = paramContext;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// selectedItems holds at least two items here, because HistoryShareListener shows this
		// dialog only in that case.
		PanguHistoryItem localHistoryItem = (PanguHistoryItem) this.selectedItems.get(0);
		String str = StringUtil.buildHttpUrl(localHistoryItem.url, AppConfig.getInstance(this.context).serviceHost);
		if (!str.toLowerCase().startsWith("http")) {
			str = "http://" + str;
		}
		ErrorMessages.showShare(this.context, this.shareListener.activity.getRequestQueue(), Html.fromHtml(localHistoryItem.title) + " " + str, false);
	}
	
	private HistoryShareListener shareListener;
	private ArrayList selectedItems;
	private Context context;
}
