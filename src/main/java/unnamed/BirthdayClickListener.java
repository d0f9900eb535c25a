/*
 * Opens a date picker for the user's birthday. It seeds the picker from the birthday string held
 * in activity.userInfo and passes a BirthdayDateSetListener that writes the chosen date back. If
 * the string is missing or not in three dash-separated parts, the picker starts at 1 January 1980.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.view.MyPanguUserCenterActivity;

public final class BirthdayClickListener implements View.OnClickListener {
	public BirthdayClickListener(MyPanguUserCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		MyPanguUserCenterActivity localMyPanguUserCenterActivity = this.activity;
		int y = 1980;
		// Month is zero-based, as DatePickerDialog expects, so 0 is January.
		int M = 0;
		int d = 1;
		String str = this.activity.userInfo.birthday;
		if ((str != null) && (str.length() > 0)) {
			String[] arrayOfString = str.trim().split("-");
			if (3 == arrayOfString.length) {
				// The year is clamped to 1900..2100; a year part that parses to 1850 becomes 1900.
				// The stored month is one-based, so "1985-07-03" gives M = 6. The day is only kept
				// at 1 or above.
				y = Math.min(2100, Math.max(StringUtil.parseIntOr(arrayOfString[0], 1980), 1900));
				M = Math.max(0, StringUtil.parseIntOr(arrayOfString[1], 1) - 1);
				d = Math.max(1, StringUtil.parseIntOr(arrayOfString[2], 1));
				Log.d("MyPanguUserCenterActivity", "birthday: " + y + "-" + M + "-" + d);
			}
		}
		DialogUtils.showSelectDateDlg(localMyPanguUserCenterActivity, y, M, d, new BirthdayDateSetListener(this));
	}
	
	final MyPanguUserCenterActivity activity;
}
