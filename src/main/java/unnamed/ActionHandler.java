/*
 * Base for handlers that turn a Bundle request into scheduled work; it caches the environment's
 * scheduler and network pool so subclasses can schedule tasks directly.
 */
package unnamed;

import android.os.Bundle;

public abstract class ActionHandler {

    BkEnvironment env = null;

    protected TaskScheduler dispatcher = null;
    protected NetworkManager pool = null;

    public ActionHandler(BkEnvironment env) {
        this.env = env;

        this.dispatcher = env.taskScheduler;
        this.pool = env.threadPool;
    }

    public abstract int execute(Bundle data, TaskFinishCallback callback);
}
