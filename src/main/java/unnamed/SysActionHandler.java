/*
 * Handles system requests by __action. It schedules a version check at priority 5, tears down work
 * on rst_ui_autochecker, or refreshes screen metrics on an orientation change; unknown actions
 * return -1.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.welrerio.panguso.service.BkService;

public final class SysActionHandler extends ActionHandler {

    private BkService service = null;

    public SysActionHandler(BkService service, BkEnvironment env) {
        super(env);

        this.service = service;
    }

    @Override
    public final int execute(Bundle data, TaskFinishCallback callback) {

        int ret = 0;
        Context context = this.env.context;

        String action = data.getString("__action");
        if ("checkversion".equals(action)) {
            AbstractTask task = new CheckClientVersionTask(context, callback);
            task.client = pool;
            ret = dispatcher.schedule(task, 5);
        } else if ("rst_ui_autochecker".equals(action)) {
            Log.d("ActionSys", "processResetUIAutoChecker");
            // Marks the service not ready, cancels scheduled tasks, then shuts down the pool. The
            // result is a fresh task id even though nothing is scheduled.
            this.service.ready = false;

            dispatcher.cancelAll();

            pool.shutdown();

            ret = dispatcher.nextTaskId();
        } else if ("ntf_ui_orientation_change".equals(action)) {
            this.env.updateScreenInfo();
            ret = dispatcher.nextTaskId();
        } else {
            ret = -1;
            Log.e("ActionSys", "Unrecognized action. action: " + action);
        }

        return ret;
    }
}
