/*
 * Runs callback notifications on the looper thread of whoever created it, since the no-argument
 * Handler constructor binds to the current thread's looper. A message with what 1 passes its data
 * Bundle and arg1 to service.notifyCallbacks.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welrerio.panguso.service.BkService;

/**
 * Service handler
 */
public final class ServiceHandler extends Handler {
    
    private BkService service;
    
    public ServiceHandler(BkService service) {
        super();
        this.service = service;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        if (msg != null) {
            try {
                // Messages with any other what value are ignored. Throwables are logged so a
                // failing notification doesn't escape into the looper.
                switch (msg.what) {
                case 1:
                    service.notifyCallbacks(msg.getData(), msg.arg1);
                    break;
                }
            } catch (Throwable ex) {
                Log.e("BkService", "Exception", ex);
            }
        }
    }   
}
