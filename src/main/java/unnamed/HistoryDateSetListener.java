/*
 * Writes the date chosen in the picker back into the activity's date text, then calls openGprs on
 * the activity.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welrerio.panguso.view.MyPanguHistoryActivity;

final class HistoryDateSetListener implements DatePickerDialog.OnDateSetListener {
	private HistoryDateClickListener owner;

	HistoryDateSetListener(HistoryDateClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		TextView textview = owner.activity.dateView;
		MyPanguHistoryActivity activity = owner.activity;
		// The picker gives a 0-based month, so 1 is added to match the 1-based month that the
		// click listener parses back out of this text.
		textview.setText(MyPanguHistoryActivity.
				formatDate(year, monthOfYear + 1, dayOfMonth));
		
		owner.activity.openGprs();
	}
}
