/*
 * Task callback that, whatever result arrives, calls onAppStart on the activity it was built with
 * and reports the result as handled.
 */
package unnamed;

import android.os.Bundle;

import com.welrerio.panguso.view.common.BasicActivity;

public final class ActivityFinishCallback extends BkTaskCallback {
	private BasicActivity activity;

	public ActivityFinishCallback(BasicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTaskResult(int taskId, String objName,
			String paramName, int errCode, String errMsg, Bundle bundle) {
		this.activity.onAppStart();
		return true;
	}
}
