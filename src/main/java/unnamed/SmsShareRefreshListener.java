/*
 * Calls sendSms on the owning activity each time the bound view is clicked.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguSMSShareActivity;

public final class SmsShareRefreshListener implements View.OnClickListener {
	private MyPanguSMSShareActivity activity;

	public SmsShareRefreshListener(MyPanguSMSShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.sendSms();
	}
}
