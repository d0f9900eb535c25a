/*
 * Opens a date picker seeded from the date text in the activity, with a set listener that writes
 * the picked date back.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguHistoryActivity;

public final class HistoryDateClickListener implements View.OnClickListener {
	final MyPanguHistoryActivity activity;

	public HistoryDateClickListener(MyPanguHistoryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {

		MyPanguHistoryActivity activity1 = activity;
		String s = AppUtils.getViewText(activity.dateView);
		int year = 0;
		int month = 0;
		int day = 0;
		// Empty text, or text that does not split into exactly three dash-separated parts, leaves
		// year, month and day at 0.
		if (s != null && s.length() > 0) {
			s = s.trim();
			String aas[] = s.split("-");
			if (3 == aas.length) {
				year = StringUtil.parseIntOr(aas[0], 0);
				// The text month is 1-based and the picker's month is 0-based, so 1 is subtracted;
				// a text month of 3 becomes 2, and 0 or unparsable text stays 0.
				month = Math.max(0, StringUtil.parseIntOr(aas[1], 0) - 1);
				day = StringUtil.parseIntOr(aas[2], 0);
			}
		}

		DialogUtils.showSelectDateDlg(activity1, year, month, day, 
				new HistoryDateSetListener(this));		
	}
}
