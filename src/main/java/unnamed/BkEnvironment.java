/*
 * Holds shared runtime state: the Android context, the scheduler, network pool and connection
 * objects, an online flag, and the screen metrics. The metrics are refreshed under the object lock
 * and read through synchronized getters.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public class BkEnvironment {

    public Context context = null;
    public DataConnectionManager ifcManager = null;
    public ServiceWrapper ifcBridge = null;
    public TaskScheduler taskScheduler = null;
    public NetworkManager threadPool = null;
    public ConnectionStateHolder serviceManager = null;
    public boolean online = false;

    private int screenWidth;
    private int screenHeight;
    private float density;

    BkEnvironment() {}

    public BkEnvironment(Context context) {
        // Placeholder metrics, kept only until updateScreenInfo below overwrites them from the
        // context.
        this.screenWidth = 320;
        this.screenHeight = 240;
        this.density = 1;
        this.context = context;

        updateScreenInfo();
    }

    public synchronized final void updateScreenInfo() {
        this.screenWidth = AppUtils.getScreenWidth(this.context, true);
        this.screenHeight = AppUtils.getScreenHeight(this.context, true);
        this.density = AppUtils.getDensity(this.context);

        Log.i("BkEnv", "scr w=" + this.screenWidth + ",h=" + this.screenHeight + ",d="
                + this.density);
    }

    /**
     * Switching offline closes the data connection manager if one has been set; switching online
     * only sets the flag.
     */
    public final void setModeOnline(boolean v) {
        Log.i("BkEnv", "Set ModeOnline to " + v);
        this.online = v;

        if (false == this.online && null != this.ifcManager) {
            this.ifcManager.close();
        }
    }

    /**
     * Synchronized with updateScreenInfo, so a read waits for any refresh in progress to finish.
     */
    public synchronized final int getScreenWidth() {
        return this.screenWidth;
    }

    public synchronized final int getScreenHeight() {
        return this.screenHeight;
    }

    public synchronized final float getDensity() {
        return this.density;
    }

    public synchronized final void markActive() {
        long now = System.currentTimeMillis();
    }
}
