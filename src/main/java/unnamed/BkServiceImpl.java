/*
 * Serves the service interface inside the service process by forwarding each call to the wrapped
 * BkService. Registering a callback records it twice: in callbackList, and in callbackMap under a
 * fresh request id taken from the service's requestCounter. Unregistering undoes both. Map changes
 * and counter updates happen while holding the callbackMap lock, so binder threads calling in at
 * the same time don't interleave them.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

import com.welrerio.panguso.service.BkService;
import com.welrerio.panguso.service.IBkServiceCallback;

import java.util.Iterator;
import java.util.Map;

/**
 * Interface implementation of BkService
 */
public final class BkServiceImpl extends BkServiceStub {
    
    public BkServiceImpl(BkService service) {
        super();
        this.service = service;
    }
    
    /** The service which the implementation operates */
    private BkService service;

    @Override
    public final int request(Bundle reqInfo, int priority) {
        return BkService.dispatchRequest(service, reqInfo, null, priority);
    }
    
    @Override
    public final Bundle getInfo(String key) {
        return service.getInfo(key);
    }
    
    @Override
    public final void cancelRequest(int requestId) {
        // The id range picks the owner. Ids within the priority bounds go to the scheduler, ids
        // from the download base up to the sync base go to the download manager, and any other id
        // is ignored. The scheduler range is tested first, so an id lying in both ranges goes to
        // the scheduler.
        if (requestId >= BkService.getMinPriority() && requestId <= BkService.getMaxPriority()) {
            service.scheduler.cancel(requestId);
        } else if (requestId >= BkService.getDownloadIdBase() && requestId <= BkService.getSyncIdBase()) {
            service.downloadMgr.cancel(requestId);
        }
    }
    
    @Override
    public final void unregisterCallback(IBkServiceCallback callback) {
        if (callback != null) {
            Log.i("BkService", "unRegister callback: " + callback);
            service.callbackList.unregister(callback);
        }
        // The map is scanned even for a null callback, because registerCallback stores null
        // callbacks under an id too.
        synchronized (service.callbackMap) {
            Integer requestId = null;
            Iterator i = service.callbackMap.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<Integer, IBkServiceCallback> entry = (Map.Entry<Integer, IBkServiceCallback>)i.next();
                // Matching is by reference. The scan keeps only the last matching key it meets, so
                // a callback registered several times loses just one of its ids per call.
                if (entry.getValue() == callback) {
                    requestId = entry.getKey();
                }
            }
            if (requestId != null) {
                service.callbackMap.remove(requestId);
                Log.i("BkService", "remove callback: " + callback + ", id=" + requestId);
            }
        }
    }
    
    @Override
    public final boolean setInfo(String key, String info) {
        // Any exception from the service is logged and reported as false, so callers can't tell a
        // failure from a false result.
        try {
            return service.setInfo(key, info);
        } catch (Exception ex) {
            Log.e("BkService", "exception", ex);
        }
        return false;
    }
    
    @Override
    public final int registerCallback(IBkServiceCallback callback) {
        if (callback != null) {
            Log.i("BkService", "Register callback: " + callback);
            service.callbackList.register(callback);
        }
        synchronized (service.callbackMap) {
            // The returned id is the counter value before the increment: with requestCounter at 5,
            // the callback is stored under 5, 5 is returned and the counter becomes 6.
            int requestId = service.requestCounter;
            service.callbackMap.put(new Integer(requestId), callback);
            Log.i("BkService", "add callback: " + callback + ", id=" + requestId);
            service.requestCounter++;
            return requestId;
        }
    }
}
