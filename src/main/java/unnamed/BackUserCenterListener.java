/*
 * Closes the user-center screen when the view it is attached to is clicked, by finishing the
 * activity passed in at construction.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguUserCenterActivity;

public final class BackUserCenterListener implements View.OnClickListener {
	public BackUserCenterListener(MyPanguUserCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}
	
	private MyPanguUserCenterActivity activity;
}
