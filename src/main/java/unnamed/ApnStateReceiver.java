/*
 * Wakes the threads blocked in ApnDataConnection while it opens or releases its APN. Only
 * broadcasts whose ap type equals the owner's apn are handled. On CONNECTED it applies the proxy,
 * selects the interface, reports onSuccess, sets owner.connected and notifies apnLock. On
 * DISCONNECTED it notifies disconnectLock.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.net.Socket;

//接受并处理联通及断开的动作
final class ApnStateReceiver extends BroadcastReceiver {
    private ApnDataConnection owner;
    
    ApnStateReceiver(ApnDataConnection aContentLoader) {
		super();
		this.owner = aContentLoader;
	}

	//网络状态变化处理
    @Override
    public final void onReceive(final Context context, final Intent intent) {
    	Log.i("OpenDataConnection4", "Network changed: " + intent.getAction());

    	NetworkInfo netInfo=null;
    	
    	try{
			netInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			
			if(netInfo!=null){
				String type=OmsNetwork.getApType(netInfo);
				Log.i("OpenDataConnection4", "apType: "+type+", "+netInfo.getState()+", c="+NetworkInfo.State.CONNECTED+", d="+NetworkInfo.State.DISCONNECTED);
				String key=this.owner.apn;
				// Unlike ApnChangeReceiver, this receiver filters by APN regardless of forceApn.
				if(TextUtils.equals(type, key)){
					NetworkInfo.State state = netInfo.getState();
					if(state == NetworkInfo.State.CONNECTED){
						String reason=netInfo.getReason();
					    //设置代理
						owner.applyProxy(netInfo);
			            
						String netInterface=null;
					    // The "internet" APN keeps a null interface, the same as in
					    // ApnChangeReceiver.
					    if(!TextUtils.equals("internet", key)){
					    	netInterface=OmsNetwork.getInterfaceName(netInfo);		    
					    }
					    try{
		    				OmsNetwork.setInterface(netInterface);
		    			}catch (Throwable e){
		    				Log.e("OpenDataConnection4", "Exception", e);
		    			}
		    			
	                	owner.callback.onSuccess(netInterface);
	                	Log.d("OpenDataConnection4",netInterface + " is connected!  reason: " + reason);
	                    // Set before notifyAll so the woken startNetworkFeature reads true; set
	                    // afterwards, its check could treat the connect as a timeout.
	                    owner.connected = true;
	                    synchronized (owner.apnLock) {
	                    	Log.e("OpenDataConnection4", "Notify Network open.");
	                        owner.apnLock.notifyAll();
	                    }
	            	
		            }else if(state == NetworkInfo.State.DISCONNECTED){
		            	Log.d("OpenDataConnection4",OmsNetwork.getInterfaceName(netInfo) + " is disconnected!  reason: " + netInfo.getReason());
	                    // Wakes releaseNetworkFeature; if nothing is waiting, the notify has no
	                    // effect.
	                    synchronized (owner.disconnectLock) {
	                    	Log.e("OpenDataConnection4", "Notify Network close.");
	                        owner.disconnectLock.notifyAll();
	                    }
		            }
				}
			}
		}catch(Throwable e){
			// Every error is logged here and never propagates out of onReceive.
			Log.e("OpenDataConnection4", "Exception", e);
		}
    }

}
