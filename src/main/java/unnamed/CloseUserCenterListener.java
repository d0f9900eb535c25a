/*
 * Finishes the user-center activity when the attached view is clicked.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguUserCenterActivity;

public final class CloseUserCenterListener implements View.OnClickListener {
	public CloseUserCenterListener(MyPanguUserCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}
	
	private MyPanguUserCenterActivity activity;
}
