/*
 * Runs as a task whose work step opens the environment's ifcManager and then marks the environment
 * active, in that order.
 */
package unnamed;

import android.content.Context;

public final class OpenDataConnectionTask extends AbstractTask {

    private BkEnvironment env = null;

    public OpenDataConnectionTask(Context ctx, TaskFinishCallback callback, BkEnvironment env){
        super(ctx, callback);
        this.env = env;
    }

    @Override
    public final void work(){
        env.ifcManager.open();
        env.markActive();
    }
}
