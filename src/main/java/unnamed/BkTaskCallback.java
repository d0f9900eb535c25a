/*
 * Base task result callback whose default does nothing and reports true.
 */
package unnamed;

import android.os.Bundle;

public class BkTaskCallback {
	public boolean onTaskResult(int taskId, String objName, String paramName, int errCode, String errMsg, Bundle bundle) {
		return true;
	}
}
