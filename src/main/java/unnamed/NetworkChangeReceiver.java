/*
 * On each connectivity broadcast, builds a key from the active network and logs when it differs
 * from the owner's stored key. It then stores the key and calls applyDefaultProxy every time, so
 * the proxy is refreshed even when the network is unchanged.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

//接受网络变化的广播并更新代理
final class NetworkChangeReceiver extends BroadcastReceiver {
    private DefaultProxyDataConnection owner;
    
    NetworkChangeReceiver(DefaultProxyDataConnection aContentLoader) {
		super();
		this.owner = aContentLoader;
	}

	//网络状态变化处理
    @Override
    public final void onReceive(final Context context, final Intent intent) {
    	Log.i("OpenDataConnectionAndroid", "Network changed: " + intent.getAction());

    	String key=null;
    	
    	try{
            ConnectivityManager cm=(ConnectivityManager)owner.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo netInfo=cm.getActiveNetworkInfo();
			
			if(netInfo!=null){
				// The key joins type name, type, subtype name, subtype and extra info with "-";
				// with no active network, or on an error, it stays null.
				key=netInfo.getTypeName()+"-"+netInfo.getType()+"-"+netInfo.getSubtypeName()+"-"+netInfo.getSubtype()+"-"+netInfo.getExtraInfo();
			}
		}catch(Throwable e){
			Log.e("OpenDataConnectionAndroid", "Exception",e);
		}
		// A null on either side is always logged as a change.
		if(owner.networkKey==null||key==null||!owner.networkKey.equals(key)){
			Log.d("OpenDataConnectionAndroid", "Network changed: "+owner.networkKey+"->"+key);
		}
		owner.networkKey=key;
		owner.applyDefaultProxy();
    }

}
