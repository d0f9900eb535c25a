/*
 * Broadcast receiver that, for whatever actions it is registered with, logs the action and reloads
 * AppConfig for the service, so values derived from the storage state are recomputed after an SD
 * card change.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welrerio.panguso.service.BkService;

/**
 * The SDCard receiver to prompt AppConfig a value-recalculation
 */
public final class SdCardReceiver extends BroadcastReceiver {

    private BkService service;
    
    public SdCardReceiver(BkService service) {
        super();
        
        this.service = service;
    }
    
	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.i("BkService", "SDCard changed: " + intent.getAction());
		AppConfig.reload(service);
	}
    
}
