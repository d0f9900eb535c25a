package unnamed;

import android.util.Log;

import com.welrerio.panguso.service.BkService;

/**
 * The watchdog that check whether there are any callback register to service
 */
public final class CallbackWatchdog implements Runnable {
    
    private BkService service;
    
    public CallbackWatchdog(BkService service) {
        this.service = service;
    }
    
    /**
     * Stops the service only when no client callback is registered. Otherwise it does nothing.
     */
    @Override
    public final void run() {
        if (!service.hasCallbacks()) {
            Log.i("BkService", "No callback register to service. quit.");
            service.stopSelf();
        }
    }
}
