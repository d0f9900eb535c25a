/*
 * Brings up a data connection over a named APN and reports through the ContentListener callback
 * held by ContentLoader. setPaused starts an attempt. When the APN is not forced and a network is
 * already connected, it only applies the proxy; otherwise it runs startNetworkFeature on an
 * OpenConnectionTask thread. That thread requests the APN and, while the request is pending, waits
 * on apnLock until ApnStateReceiver sets connected and notifies. setActive tears down the same way
 * through CloseConnectionTask and releaseNetworkFeature, which waits on disconnectLock. applyProxy
 * reads the APN's proxy from the carrier table and hands it to callback.onResult.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.mms.util.SqliteWrapper;

import java.net.Socket;

/**
 * 通过指定的APN建立数据连接，并根据APN设置代理
 */
public final class ApnDataConnection extends ContentLoader {	
	/**
	 * Key that is matched against ap types, and passed to start/stopUsingNetworkFeature; it also
	 * decides whether the receivers bind a specific interface.
	 */
	String apn="internet";
	/**
	 * When true, broadcasts for other APNs are ignored and setPaused never reuses the already
	 * active network.
	 */
	boolean forceApn=false;
	
    /**
     * Monitor that startNetworkFeature waits on for up to 30 s; ApnStateReceiver notifies it after
     * setting connected.
     */
    final Object apnLock = new Object();
    /**
     * Reset in setPaused before every attempt and read after the wait, because wait also returns
     * silently on timeout.
     */
    volatile boolean connected = false;
    /**
     * ApnChangeReceiver, registered in the constructor and removed by onStart.
     */
    private BroadcastReceiver connectReceiver = null;
    //打开连接的线程是否已结束
	volatile boolean opened = false;
	
	//下面的几个变量是用于释放联接的情况;
	final Object disconnectLock=new Object();
	//释放连接的线程是否已结束
	volatile boolean closed = false;
	
	/**
	 * @param apn 为null时使用"internet"
	 * @param force 强制使用指定的APN
	 */
	public ApnDataConnection(Context ctx, final ContentListener activer, String apn,boolean force){
		super(ctx, activer);
		// A null apn keeps "internet".
		if(apn!=null)
			this.apn = apn;
		connectReceiver=new ApnChangeReceiver(this);
		forceApn=force;
		// 首先注册一个广播，当网络连接改变的时候收到通知
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		ctx.registerReceiver(connectReceiver, filter);
	}
	
	@Override
	public final void onStart() {
        // Only the short-lived disconnectReceiver registrations deliver broadcasts after this.
        context.unregisterReceiver(connectReceiver);
	}
    
    /**
     * Queries the carrier table by the network's ap type and its extra info, and uses the proxy
     * and port of the first matching row. A missing row, an empty proxy or a query error leads to
     * onResult(false, null, 0). Otherwise onResult(true, host, port) is called, with a port of 0
     * or less replaced by 80, e.g. a stored port 0 yields host:80. It does nothing unless the
     * network is CONNECTED.
     */
    public final void applyProxy(NetworkInfo netInfo) {
    	if (netInfo.getState() != NetworkInfo.State.CONNECTED){
		    Log.e("OpenDataConnection4", "Not connected, can't get proxy!");
		} else {
			int curr_port = 0;
			String Apn_proxy = null;
			Cursor cursor = null;
			try {
				String type = OmsNetwork.getApType(netInfo);
				String extraInfo = netInfo.getExtraInfo();
				cursor = SqliteWrapper.query(context, context.getContentResolver(),
						Telephony.Carriers.CONTENT_URI,
						null, "type='" +type + "' AND apn='" + extraInfo +"'", null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					Apn_proxy = cursor.getString(cursor.getColumnIndexOrThrow("proxy"));
					curr_port = cursor.getInt(cursor.getColumnIndexOrThrow("port"));
				}else{
					Log.e("OpenDataConnection4", "the APN is not found in DB.");
				}
			} catch (Exception e) {
				Log.e("OpenDataConnection4", "Exception get proxy", e);
			}
			// Closing happens outside the query try, so the cursor is released even after a read
			// error; close failures are ignored.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
			if (Apn_proxy == null || Apn_proxy.length() <= 0) {
					Log.d("OpenDataConnection4", "no proxy");
					callback.onResult(false, null, 0);
			} else {
				if(curr_port <= 0) {
					curr_port = 80;
				}
				Log.d("OpenDataConnection4", "Proxy=" + Apn_proxy + ":" + curr_port);
				callback.onResult(true, Apn_proxy, curr_port);//application open proxy port
			}
		}
    }
    
	/**
	 * 关闭数据连接，结束后可以重新建立
	 */
	@Override
	public final void setActive(boolean active){
		// Releases the APN on a CloseConnectionTask thread and blocks the caller for at most 2 s
		// while that runs.
		Log.d("OpenDataConnection4", "**********close data connection**********");
        final ContentListener callback=this.callback;
		final Object waitDone=new Object();
		// Cleared before the thread starts, so a true left over from an earlier close cannot skip
		// this wait.
		closed=false;
		new Thread(new CloseConnectionTask(this,waitDone)).start();
		// The task notifies waitDone only once; if it has already set closed, that notification is
		// past and there is nothing to wait for.
		if(closed){
			Log.d("OpenDataConnection4", "close thread alreay end, no need to wait");
		}else{
        	synchronized(waitDone){
        		try {
            		Log.e("OpenDataConnection4", "-----Start waiting for data connection thread-----");
					// Bounded at 2 s; a slower release keeps running on its own thread.
					waitDone.wait(2000);
				} catch (Exception e) {
					Log.e("OpenDataConnection4", "Exception", e);
				}
        	}
        	Log.e("OpenDataConnection4", "-----End waiting for data connection thread-----");
		}
	}
	
    /**
     * Runs on the close thread. The receiver is registered before stopUsingNetworkFeature so the
     * DISCONNECTED broadcast cannot arrive unheard; the thread then waits up to 1 s for
     * ApnStateReceiver to notify disconnectLock before unregistering.
     */
    protected final void releaseNetworkFeature(){
    	//注册消息
    	IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(disconnectReceiver,filter);
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != cm){
            cm.stopUsingNetworkFeature(0, apn);
            
            synchronized(disconnectLock){
            	try {
					disconnectLock.wait(1000);
				} catch (Exception e) {
					Log.e("OpenDataConnection4", "Exception", e);
				}
            }
            
        }

        //删除广播
		context.unregisterReceiver(disconnectReceiver);
		final ContentListener callback=this.callback;
    }
    
    /**
     * Shared ApnStateReceiver, registered only for the span of startNetworkFeature or
     * releaseNetworkFeature. As a field initializer it exists before the constructor body runs.
     */
    private BroadcastReceiver disconnectReceiver= new ApnStateReceiver(this);

    
   /**
    * 请求启动网络链接
    */
    @Override
    public final void setPaused(boolean pause){
    	// When the APN is not forced and an active network is already connected, the proxy is
    	// applied and onError(0, "") is reported without calling onStart or starting any thread.
    	if(!this.forceApn){
    		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        if (netInfo != null && netInfo.isConnected()){
	        	Log.i("OpenDataConnection4", "Network is connected.....");
	        	applyProxy(netInfo);
	        	callback.onError(0, "");
	        	return;
	        }
    	}
        callback.onStart();
    	
        this.connected = false;
        
        //异步启动联通过程
        final Object waitDone=new Object();
        opened=false;
        // startNetworkFeature runs on this thread, and OpenConnectionTask sets opened and notifies
        // waitDone when it returns.
        new Thread(new OpenConnectionTask(this,waitDone)).start();
        
        // With pause true the caller does not wait; the outcome arrives only through the callback.
        if(pause){
        	return;
        }
        if(opened ){
        	Log.d("OpenDataConnection4", "open connection already end, no need to wait");
        }else{
        	synchronized(waitDone){
        		try {
            		Log.e("OpenDataConnection4", "-----Start waiting for data connection thread-----");
					// 31 s is one second more than the 30 s apnLock wait inside
					// startNetworkFeature, so a normal timeout there ends before this wait does.
					waitDone.wait(31000);
				} catch (Exception e) {
					Log.e("OpenDataConnection4", "Exception", e);
				}
        	}
        	Log.e("OpenDataConnection4", "-----End waiting for data connection thread-----");
        }
    }
 
    /**
     * Runs on the open thread and registers disconnectReceiver before requesting the APN, so a
     * quick CONNECTED broadcast is caught. Result 0: the connected network of this ap type gets
     * its proxy and interface, then onSuccess and onError(0, "") are called. Result 1: the thread
     * waits for ApnStateReceiver. Result 3 or any other value: onError(-1, ...) is reported.
     */
    protected final void startNetworkFeature()  {
    	//首先，注册一个消息，当CONNECTED状态改变了
		final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(disconnectReceiver,filter);
		
		String key=apn;
		int result = 0;
        
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        result = cm.startUsingNetworkFeature(0, key);
        
        final ContentListener callback=this.callback;
        
        switch(result) {
        	//APN已经是活动的
        	case 0: 
        		{
        		// When no connected network has this ap type, no proxy is applied and a null
        		// interface is selected and reported.
        		NetworkInfo[] nis = cm.getAllNetworkInfo();
        		String netInterface=null;
        		if(nis!=null){
        			for(NetworkInfo ni:nis){
        				if(TextUtils.equals(key,OmsNetwork.getApType(ni))&&ni.isConnected()){
        					applyProxy(ni);
        					netInterface=OmsNetwork.getInterfaceName(ni);
        					break;
        				}
        			}
        		}
	        	try {
	        		OmsNetwork.setInterface(netInterface);  
				} catch (Throwable e) {
					Log.e("OpenDataConnection4", "Exception", e);
				}
				callback.onSuccess(netInterface);
	        	Log.d("OpenDataConnection4", netInterface + " is active!");
	        	callback.onError(0, "");
        		break;
	        	}
        	
        	//已开始请求，等待连接状态改变的广播
        	case 1: 
        		{
        		int failed;
                synchronized (apnLock) {
                	try {
                		Log.e("OpenDataConnection4", "-----Waiting for data connection state change-----");
        	            // Ends on notifyAll from ApnStateReceiver or after 30 s; an interruption
        	            // is counted as a failure.
        	            apnLock.wait(30000); 
        	            failed = 0;
        	        } catch (Exception e){
        	            Log.e("OpenDataConnection4", "Exception", e);
    	                failed = 1;
        	        }
				}
                //等待结束后仍未收到连接的广播
                if(!this.connected) {
                	Log.e("OpenDataConnection4", "Network not connected...");
                	failed = 1;
                }
                Log.e("OpenDataConnection4", "-----End Waiting for data connection state change-----");
                if(failed != 0) {
            		callback.onError(-1 ,"timeout");
            		break;
                }
                callback.onError(0 ,"");
                break;
        		}

        	//请求失败
        	case 3: 
        		Log.e("OpenDataConnection4", "[reader]"+"-----APN request failed-----");
        		callback.onError(-1 ,"request failed");
        		break;
        		
        	default:
        		Log.e("OpenDataConnection4", "unknown result: " + result);
        		callback.onError(-1 ,"unknown result: " + result);
        		break;
        }
        
        // 本次数据连接已经完成，注销广播;
        Log.d("OpenDataConnection4", "&&&&& Open data connection return &&&&&");
        // Reached after every switch branch, so the receiver is only live while this attempt runs.
        context.unregisterReceiver(disconnectReceiver);
    }

}
