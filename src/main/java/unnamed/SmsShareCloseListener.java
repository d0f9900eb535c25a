/*
 * Finishes the owning activity when the bound view is clicked.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguSMSShareActivity;

public final class SmsShareCloseListener implements View.OnClickListener {
	private MyPanguSMSShareActivity activity;
	
	public SmsShareCloseListener(MyPanguSMSShareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
	
}
