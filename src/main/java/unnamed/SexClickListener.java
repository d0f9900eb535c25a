/*
 * Shows a single-choice dialog with male and female entries for the user's sex. The current choice
 * is preselected, SexChoiceListener applies a new one, and SexCancelListener handles the cancel
 * button.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguUserCenterActivity;

public final class SexClickListener implements View.OnClickListener {
	public SexClickListener(MyPanguUserCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Context acitivity = this.activity;
		String[] arrayOfString1 = { acitivity.getString(R.string.mypangu_user_sex_male),
				acitivity.getString(R.string.mypangu_user_sex_female) };
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(acitivity);
		localBuilder.setTitle(R.string.mypangu_user_sex);
		localBuilder.setSingleChoiceItems(arrayOfString1,
				1 == this.activity.userInfo.sex ? 0 : 1,
				new SexChoiceListener(this));
		localBuilder.setNegativeButton(R.string.btn_cancel, new SexCancelListener(this));
		localBuilder.create().show();
	}
	
	final MyPanguUserCenterActivity activity;
}
