/*
 * Takes task results from the service helper, removes the matching record from the manager's list
 * under the manager's lock, then runs that record's data as script through the host's request
 * manager; it returns true in every case.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

final class TaskCallback extends BkTaskCallback {

    @Override
    public final boolean onTaskResult(int i, String s, String s1, int j, String s2,
            Bundle bundle) {
        String s3;
        Log.d("TaskMgr", (new StringBuilder("callback ")).append(i).append(", ").append(s).append(", ").append(s1).append(", ").append(j).append(", ").append(s2).toString());
        s3 = null;
        // Locking the manager matches TaskManager's synchronized methods on the same list; the
        // script runs only after the lock is released.
        synchronized (manager) {
            AppUtils apputils = manager.findTask(i, null);
            if (apputils != null) {
                manager.tasks.remove(apputils);
                s3 = apputils.data;
            }
        }
        if (s3 != null && s3.length() > 0) {
            manager.host.requestMgr.executeJs(s3);
        }
        return true;
    }

    TaskCallback(TaskManager taskmanager) {
        super();
        manager = taskmanager;
    }

    private TaskManager manager;
}
