/*
 * Shares one selected history entry. It collects the checked records, and with none it shows a
 * message. With more than one it shows a notice whose OK button (MultiShareConfirmListener) shares
 * only the first selected item. With exactly one it shares that item at once. The shared text is
 * the plain-text title, a space, and the item URL made absolute against the service host.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguHistoryActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class HistoryShareListener implements View.OnClickListener {
	public HistoryShareListener(MyPanguHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Log.d("MyPanguHistoryActivity", "m_onClickShare");
		if ((this.activity.records != null) && (this.activity.records.size() > 0)) {
			Context context = this.activity;
			ArrayList localArrayList = new ArrayList(10);
			Iterator localIterator = this.activity.records.iterator();
			while (localIterator.hasNext()) {
				PanguHistoryItem localHistoryItem = (PanguHistoryItem) localIterator.next();
				if (localHistoryItem.enabled) {
					localArrayList.add(localHistoryItem);
				}
			}
			// Counts cases: 0 selected gives an info message, 2 or more give a notice before
			// sharing the first, and exactly 1 shares directly.
			if (localArrayList.size() <= 0) {
				String i = context.getString(R.string.mypangu_history_no_select_share_item);
				DialogUtils.showInfoDlg(context, i, null);
			} else if (localArrayList.size() > 1) {
				String i = context.getString(R.string.mypangu_history_multiple_select_share_item);
				DialogUtils.showInfoDlg(context, i, new MultiShareConfirmListener(this, localArrayList, context));
			} else {
				PanguHistoryItem localHistoryItem = (PanguHistoryItem) localArrayList.get(0);
				String str = StringUtil.buildHttpUrl(localHistoryItem.url, AppConfig.getInstance(context).serviceHost);
				if (!str.toLowerCase().startsWith("http")) {
					str = "http://" + str;
				}
				ErrorMessages.showShare(context, this.activity.getRequestQueue(), Html.fromHtml(localHistoryItem.title) + " " + str, false);
			}
		}
	}
	
	final MyPanguHistoryActivity activity;
}
