/*
 * Finishes the owning activity on click, the same action as the close listener.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguSMSShareActivity;

public final class SmsShareFinishListener implements View.OnClickListener {
	private MyPanguSMSShareActivity activity;
	
	public SmsShareFinishListener(MyPanguSMSShareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
