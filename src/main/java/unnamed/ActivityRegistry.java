/*
 * A lazily created singleton list of activities, shared across the process. All access to the list
 * goes through synchronized methods, and addActivity and removeActivity simply delegate to
 * register and unregister.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the activities that are open, so that all of them can be finished at once. Activities
 * add themselves when created and remove themselves when destroyed.
 */
public final class ActivityRegistry {

	private static ActivityRegistry instance = null;

	private ArrayList activities = new ArrayList();

	private ActivityRegistry() {
	}

	public static synchronized ActivityRegistry getInstance() {
		if (instance == null) {
			instance = new ActivityRegistry();
		}
		return instance;
	}

	public synchronized void register(Activity activity) {
		// Null and repeated registrations are ignored, so one unregister removes the activity
		// completely.
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void unregister(Activity activity) {
		activities.remove(activity);
	}

	public void addActivity(Activity activity) {
		register(activity);
	}

	public void removeActivity(Activity activity) {
		unregister(activity);
	}

	/**
	 * Finishes every registered activity that is not already finishing and empties the list.
	 */
	public synchronized void clear() {
		// The list is copied and emptied before anything is finished, so activities that
		// unregister themselves while finishing do not change the loop.
		ArrayList list = new ArrayList(activities);
		activities.clear();
		for (int i = 0; i < list.size(); i++) {
			Activity activity = (Activity) list.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
