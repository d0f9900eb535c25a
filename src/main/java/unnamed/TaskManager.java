/*
 * Tracks tasks sent through the host's service helper as AppUtils records in a list, matched by
 * numeric id or by a non-empty tag. clearCache sends a task and records it, setTaskInfo attaches a
 * tag and a script, cancelTask cancels a task and drops its record, and TaskCallback removes the
 * record when the result arrives. The list is guarded by this object's monitor.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TaskManager {
    IfcEnv host  = null;

    public TaskManager() {
    }

    public TaskManager(IfcEnv host) {
        callback = new TaskCallback(this);
        tasks = new LinkedList();
        this.host = host;
    }

    public final int clearCache() {
        BkServiceHelper bkservicehelper = host.host;
        BkTaskCallback bktaskcallback = callback;
        Bundle bundle = new Bundle(2);
        bundle.putString("__obj", "network");
        bundle.putString("__action", "clear_cache");
        int i = bkservicehelper.sendTask(bundle, bktaskcallback);
        // A negative id means the send did not go through, so nothing is recorded.
        if (i >= 0)
            synchronized (this) {
                tasks.add(new AppUtils(this, i));
            }
        return i;
    }

    /**
     * Returns the first record in insertion order whose non-negative id equals i or whose
     * non-empty tag equals s; with i negative and s empty there is nothing to match. It takes no
     * lock itself, so callers must hold this monitor.
     */
    final AppUtils findTask(int i, String s) {
        if (i < 0 && (s == null || s.length() <= 0))
            return null;
        if (s == null)
            s = "";
        AppUtils apputils1;
        for (Iterator iterator = tasks.iterator(); iterator.hasNext();)
            if ((apputils1 = (AppUtils)iterator.next()).taskId >= 0 && apputils1.taskId == i || apputils1.tag.length() > 0 && apputils1.tag.equals(s))
                return apputils1;

        return null;
    }

    public final synchronized boolean setTaskInfo(int i, String s, String s1) {
        boolean flag;
        AppUtils apputils1 = findTask(i, s);
        if (apputils1 != null) {
            apputils1.tag = s;
            apputils1.data = s1;
            Log.d("TaskMgr", (new StringBuilder("set task info: ")).append(i).append(", ").append(s).append(", ").append(s1).toString());
            flag = true;
        } else {
            Log.e("TaskMgr", (new StringBuilder("Task not found! taskid=")).append(i).toString());
            flag = false;
        }
        return flag;
    }

    public final synchronized boolean hasTask(int i, String s) {
        return findTask(i, s) != null;
    }

    public final synchronized boolean cancelTask(int i, String s) {
        boolean flag = false;
        AppUtils apputils = findTask(i, s);
        if (apputils != null) {
            host.host.cancelTask(apputils.taskId);
            tasks.remove(apputils);
            flag = true;
        }
        return flag;
    }

    List tasks;
    private BkTaskCallback callback;
}
