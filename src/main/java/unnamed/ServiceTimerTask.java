/*
 * Timer task that passes each run to service.tickListeners. Exceptions are logged rather than
 * thrown, because an exception escaping a TimerTask ends the Timer's thread and cancels every
 * later run.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.service.BkService;

import java.util.TimerTask;

/**
 * The TimerTask implementation for BkService
 */
public final class ServiceTimerTask extends TimerTask {
    
	private BkService service;
	
	/** Initialize the task. */
    public ServiceTimerTask(BkService service) {
        super();
        this.service = service;
    }
    
    @Override
    public final void run() {
        try {
        	service.tickListeners();
        } catch (Exception e) {
            Log.e("BkService", "Exception", e);
        }
    }
}
