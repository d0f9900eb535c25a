/*
 * Finishes the owning activity when the bound view is clicked.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguHistoryActivity;

public final class HistoryCloseListener implements View.OnClickListener {
	private MyPanguHistoryActivity activity;

	public HistoryCloseListener(MyPanguHistoryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
