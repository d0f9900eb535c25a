package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguActivity;

public final class MyPanguClickListener implements View.OnClickListener {
	
	public MyPanguClickListener(MyPanguActivity activity) {
		this.activity = activity;
	}

	/**
	 * Closes via saveAndFinish instead of a plain finish, for any clicked view.
	 */
	@Override public final void onClick(View v) {
		MyPanguActivity.saveAndFinish(activity);
	}

	private MyPanguActivity activity;
}
