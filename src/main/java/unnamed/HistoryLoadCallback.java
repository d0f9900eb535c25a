/*
 * Handles the result of a record load. It hides progress and shows the message in an info dialog
 * on failure. On success it stores the returned list on the activity and sets a new list adapter
 * built from it.
 */
package unnamed;

import android.content.Context;

import com.welrerio.panguso.view.MyPanguHistoryActivity;

import java.util.ArrayList;

public final class HistoryLoadCallback extends HistoryCallback {
	private MyPanguHistoryActivity activity;

	public HistoryLoadCallback(MyPanguHistoryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onResult(boolean success, String msg, Object arg) {
		activity.showProgress(false, -1);
		Context context = activity;
		if (!success) {
			DialogUtils.showInfoDlg(context, msg, null);
		} else {
			// A successful result with a null list keeps the previous records and adapter.
			if (arg != null) {
				activity.records = (ArrayList)arg;
				activity.adapter = new HistoryListAdapter(context, activity.records, activity.resultListener);
				activity.historyList.setAdapter(activity.adapter);
			}
		}
	}
}
