/*
 * Applies a choice from the sex chooser. Index 0 (male, the first entry SexClickListener lists)
 * stores sex = 1, and any other index stores 0. It then updates the label from the stored value.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.R;

final class SexChoiceListener implements DialogInterface.OnClickListener {
	SexChoiceListener(SexClickListener paramSexClickListener) {
		this.owner = paramSexClickListener;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		Log.d("MyPanguUserCenterActivity", "click: " + paramInt);
		if (paramInt == 0) {
			this.owner.activity.userInfo.sex = 1;
		} else {
			this.owner.activity.userInfo.sex = 0;
		}
		this.owner.activity.sexText.setText(1 == this.owner.activity.userInfo.sex ? this.owner.activity.getString(R.string.mypangu_user_sex_male)
				: this.owner.activity.getString(R.string.mypangu_user_sex_female));
		// Single-choice items do not close the dialog on their own, so it is dismissed here once a
		// choice is made.
		paramDialogInterface.dismiss();
	}
	
	private SexClickListener owner;
}
