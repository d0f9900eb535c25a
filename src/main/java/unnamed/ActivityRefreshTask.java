/*
 * Runnable that sets the activity's keepNetworkOpen flag to true and then calls its onAppStop.
 */
package unnamed;

import com.welrerio.panguso.view.common.BasicActivity;

public final class ActivityRefreshTask implements Runnable {
	private BasicActivity activity;

	public ActivityRefreshTask(BasicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Set before onAppStop runs, so the flag is already true during that call.
		this.activity.keepNetworkOpen = true;
		this.activity.onAppStop();
	}
}
