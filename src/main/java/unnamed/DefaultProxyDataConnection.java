/*
 * Keeps the HTTP proxy aligned with the system default. The NetworkChangeReceiver registered in
 * the constructor calls applyDefaultProxy on every connectivity broadcast, and setPaused calls it
 * too; each result goes to callback.onResult. setActive does nothing, and onStart unregisters the
 * receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

/**
 * 使用系统默认代理设置的数据连接
 */
public final class DefaultProxyDataConnection extends ContentLoader {	
	//当前网络的标识
	String networkKey="";
	private BroadcastReceiver receiver;
    
	public DefaultProxyDataConnection(Context ctx,
			ContentListener proxyChangeActivery){
		super(ctx,proxyChangeActivery);
		
		// 在context处注册一个广播，当网络状态改变的时候收到通知
		receiver=new NetworkChangeReceiver(this);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered for the object's life until onStart.
		ctx.registerReceiver(receiver, filter);
	}
	
	@Override
	public final void onStart() {
		context.unregisterReceiver(receiver);
	}

	@Override
	public final void setActive(boolean active){
	}
    
   /**
    * 请求启动网络链接，只需更新代理设置
    */
	@Override
	public final void setPaused(boolean pause){
		applyDefaultProxy();
	}

	/**
	 * Only a mobile active network uses the system default proxy. Other network types, a null
	 * active network, whose exception is caught, or any other error end in onResult(false, null,
	 * 0). A port of 0 or less becomes 80, e.g. a default host with port -1 is reported as host:80.
	 */
	final void applyDefaultProxy(){	    
		String host=null;
		int port=-1;
		try{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo=cm.getActiveNetworkInfo();
			
			if(netInfo.getType()==ConnectivityManager.TYPE_MOBILE){
				host=Proxy.getDefaultHost();
				port=Proxy.getDefaultPort();
			}
		    
		}catch(Throwable t){
			Log.e("OpenDataConnectionAndroid", "Exception",t);
		}

		final ContentListener callback=this.callback;
		if (host != null && host.length() > 0) {
			if (port <= 0) {
				port = 80;
			}
			Log.d("OpenDataConnectionAndroid", "Proxy=" + host + ":" + port);
			// application open proxy port
			callback.onResult(true, host, port);
		} else {
			Log.d("OpenDataConnectionAndroid", "no proxy");
			callback.onResult(false, null, 0);
		}
	}

}
