/*
 * Asks the user to confirm clearing the history when the clear button is clicked. It does this
 * only when the activity has at least one record, and it passes a ClearConfirmListener that
 * performs the clear on confirmation.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguHistoryActivity;

public final class HistoryClearListener implements View.OnClickListener {
	public HistoryClearListener(MyPanguHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Log.d("MyPanguHistoryActivity", "m_onClickClear");
		if ((this.activity.records != null) && (this.activity.records.size() > 0)) {
			Context localContext = this.activity;
			String i = localContext.getString(R.string.mypangu_history_clear_confirm);
			// There is no cancel listener, so declining only closes the dialog.
			DialogUtils.showConfirmDlg(localContext, i, new ClearConfirmListener(this, localContext), null);
		}
	}
	
	final MyPanguHistoryActivity activity;
}
