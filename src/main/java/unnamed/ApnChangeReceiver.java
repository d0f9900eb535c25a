/*
 * Handles connectivity broadcasts for an ApnDataConnection from its construction until its onStart
 * unregisters this receiver. When the reported network is CONNECTED and passes the APN filter, it
 * applies that APN's proxy through the owner and selects the network interface with OmsNetwork. It
 * then reports success to the owner's callback. DISCONNECTED events are only logged, and no lock
 * or flag is touched, so no waiting thread is woken from here.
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

final class ApnChangeReceiver extends BroadcastReceiver {
    private ApnDataConnection owner;
    
    ApnChangeReceiver(ApnDataConnection aContentLoader) {
		super();
		this.owner = aContentLoader;
	}

	//网络状态变化处理
    @Override
    public final void onReceive(final Context context, final Intent intent) {
    	Log.i("OpenDataConnection4", "Network changed: " + intent.getAction());

    	NetworkInfo netInfo=null;
    	boolean restrict=true;
    	String type=null;
    	
    	try{
			netInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			
			if(netInfo!=null){
				type=OmsNetwork.getApType(netInfo);
				Log.i("OpenDataConnection4", "network change apType: "+type+", "+netInfo.getState()+", c="+NetworkInfo.State.CONNECTED+", d="+NetworkInfo.State.DISCONNECTED);
				String key=this.owner.apn;
				
				
				// With forceApn false every network passes. With forceApn true, only a network
				// whose ap type equals the owner's apn is handled, and broadcasts for any other
				// type are logged and dropped.
				if(!owner.forceApn||TextUtils.equals(type, key)){
					restrict=false;
				}else{
					Log.i("OpenDataConnection4", "restrict, ignore the ntf not my apn: "+type+"!=(my)"+key);
				}
					
				if(!restrict){
		            NetworkInfo.State state = netInfo.getState();
		            if(state == NetworkInfo.State.CONNECTED){
            			owner.applyProxy(netInfo);
            			String netInterface=null;
            			// For the default "internet" APN the interface stays null, so setInterface
            			// and onSuccess both receive null; any other APN binds to the interface of
            			// the reported network.
            			if(!TextUtils.equals("internet", key)){
            				netInterface=OmsNetwork.getInterfaceName(netInfo);	            			
            			}
            			// A failure to select the interface is only logged, so onSuccess is still
            			// called.
            			try{
            				OmsNetwork.setInterface(netInterface);
            			}catch(Throwable e){
            				Log.e("OpenDataConnection4", "Exception", e);
            			}
            			owner.callback.onSuccess(netInterface);
	                	Log.d("OpenDataConnection4",netInterface + " is connected.  reason: " + netInfo.getReason());
	                	
		            }else if(state == NetworkInfo.State.DISCONNECTED){
	   	            	Log.d("OpenDataConnection4", "network change "+OmsNetwork.getInterfaceName(netInfo)+" is disconnected!  reason: " + netInfo.getReason());
		            }
				}
			}
		}catch(Throwable e){
			Log.e("OpenDataConnection4", "Exception", e);
		}
    }

}
