/*
 * Click handler that closes the settings activity by calling finish on it.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.SettingActivity;

public final class SettingsFinishClickListener implements View.OnClickListener {
	private SettingActivity activity;
	
	public SettingsFinishClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
