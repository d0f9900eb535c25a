/*
 * Turns a date picked in the birthday dialog into a "yyyy-MM-dd" string and stores it on the
 * owning activity's userInfo and birthday label.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {
	BirthdayDateSetListener(BirthdayClickListener paramBirthdayClickListener) {
		this.owner = paramBirthdayClickListener;
	}

	@Override
	public final void onDateSet(DatePicker paramDatePicker, int y, int M, int d) {
		// DatePicker months are zero-based, so M + 1 is used. Month and day get a leading zero
		// below 10; for example y=1990, M=2, d=5 gives "1990-03-05". BirthdayClickListener splits
		// the same format on "-".
		String mesText = y + "-";
		if (M + 1 > 9) {
			mesText = mesText + (M + 1) + "-";
		} else {
			mesText = mesText + "0" + (M + 1) + "-";
		}
		if (d > 9) {
			mesText = mesText + d;
		} else {
			mesText = mesText + "0" + d;
		}
		this.owner.activity.userInfo.birthday = mesText;
		this.owner.activity.birthdayText.setText(this.owner.activity.userInfo.birthday);
	}
	
	private BirthdayClickListener owner;
}
