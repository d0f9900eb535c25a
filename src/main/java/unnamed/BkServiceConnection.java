/*
 * On binding, wraps the binder as the service interface, registers the helper's event callback,
 * stores the id it returns in helper.taskId, then runs onConnected if it is set.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class BkServiceConnection implements ServiceConnection {
	private BkServiceHelper helper;
	
	BkServiceConnection(BkServiceHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder service) {
		helper.service = BkServiceStub.asInterface(service);
		try {
			// A failure here is only logged, and onConnected is then skipped.
			helper.taskId = helper.service.registerCallback(helper.serviceCallback);
			if (helper.onConnected != null) {
				helper.onConnected.run();
			}
		} catch (Exception e) {
			Log.e("BkServiceHelper", "Exception", e);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
	}
}
