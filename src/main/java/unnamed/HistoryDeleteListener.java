/*
 * Handles the delete button on the history screen. It gathers the records whose enabled (checked)
 * flag is set. With none it shows a "nothing selected" message; otherwise it asks for
 * confirmation, and a DeleteConfirmListener deletes exactly the gathered items. Nothing happens
 * when the activity has no records.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguHistoryActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class HistoryDeleteListener implements View.OnClickListener {
	public HistoryDeleteListener(MyPanguHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Log.d("MyPanguHistoryActivity", "m_onClickDelete");
		if ((this.activity.records != null) && (this.activity.records.size() > 0)) {
			Context localContext = (Context) this.activity;
			// A separate list is built so that the confirm listener holds the selection as it was
			// when the dialog opened.
			ArrayList localArrayList = new ArrayList(10);
			Iterator localIterator = this.activity.records.iterator();
			while (localIterator.hasNext()) {
				PanguHistoryItem localHistoryItem = (PanguHistoryItem) localIterator.next();
				if (localHistoryItem.enabled) {
					localArrayList.add(localHistoryItem);
				}
			}
			if (localArrayList.size() <= 0) {
				String i = localContext.getString(R.string.mypangu_history_no_select_delete_item);
				DialogUtils.showInfoDlg(localContext, i, null);
			} else {
				String i = localContext.getString(R.string.mypangu_history_delete_item_confirm);
				DialogUtils.showConfirmDlg(localContext, i, new DeleteConfirmListener(this, localContext, localArrayList), null);
			}
		}
	}
	
	final MyPanguHistoryActivity activity;
}
