/*
 * Client-side holder for a binding to the background service. It owns the ServiceConnection and
 * the event callback, forwards requests, lookups and cancellations to the service, and tracks
 * which request ids have a pending callback. Every service call first checks isBound, so calls
 * made before connection or while bound is false return -1, null or nothing. pendingTasks is
 * shared with the event handler and is touched only under its own lock.
 */
package unnamed;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;

import com.welrerio.panguso.service.IBkService;
import com.welrerio.panguso.service.IBkServiceCallback;
import com.welrerio.panguso.view.common.BasicActivity;

import java.util.Map;
import java.util.TreeMap;

public final class BkServiceHelper {
	public BasicActivity activity = null;
	public BkTaskCallback callback = null;
	/**
	 * Id returned by registerCallback on connect and passed along with each request; it is -1
	 * until then.
	 */
	int taskId = -1;
	public Runnable onConnected = null;
	public boolean showErrors = false;

	public boolean bound = false;
	public IBkService service = null;
	public DataFetcher notifier = null;

	/**
	 * Maps request ids to their callbacks; an entry may hold null, as notifyOrientationChange
	 * sends.
	 */
	Map pendingTasks = new TreeMap();
	
	public ServiceConnection connection = new BkServiceConnection(this);
	public IBkServiceCallback serviceCallback = new BkServiceCallbackHandler(this);

	public BkServiceHelper(BasicActivity activity) {
		this.activity = activity;
		this.notifier = new DataFetcher(this.activity.getApplicationContext(), this);
	}

	public final int sendTask(Bundle bundle, BkTaskCallback callback) {
		int tid = -1;

		if (!isBound()) {
			Log.i("BkServiceHelper", "--------isBound: " + isBound());
			return tid;
		}
		
		try {
			tid = service.request(bundle, taskId);
			Log.i("BkServiceHelper", "--------taskId: " + tid);
		} catch (Exception e) {
			Log.e("BkServiceHelper", "Exception", e);
			tid = -1;
		}

		// Negative ids, including the -1 set on an exception, never get a pending entry.
		if (tid >= 0) {
			synchronized(pendingTasks) {
				pendingTasks.put(new Integer(tid), callback);
			}
		}
		return tid;
	}

	public final Bundle getInfo(String key) {
		if (!isBound()) {
			return null;
		}
		
		try {
			return service.getInfo(key);
		} catch (Exception e) {
			Log.e("BkServiceHelper", "Exception", e);
		}
		return null;
	}

	public final void cancelTask(int tid) {
		Log.d("BkServiceHelper", "Task canceled: " + tid);
		synchronized(pendingTasks) {
			pendingTasks.remove(new Integer(tid));
		}

		if (!isBound()) {
			return;
		}
		
		try {
			service.cancelRequest(tid);
		} catch (Exception e) {
			Log.e("BkServiceHelper", "Exception", e);
		}
	}

	public final boolean isBound() {
		// bound must be set by the binding code; a non-null service alone is not enough.
		return bound && service != null;
	}
	
	public final int notifyOrientationChange() {
		Bundle params = new Bundle(2);
		params.putString("__obj", "sys");
		params.putString("__action", "ntf_ui_orientation_change");
		return sendTask(params, null);
	}
	
	public final boolean hasTask(int taskId) {
		boolean hasTask = false;
		synchronized (pendingTasks) {
			hasTask = pendingTasks.containsKey(new Integer(taskId));
		}
		return hasTask;
	}
}
