/*
 * Brings up and tears down a mobile data connection for one APN type through ConnectivityManager's
 * network-feature calls, and reports the outcome and any carrier proxy through the inherited
 * callback. setPaused starts an OpenTask thread that runs startNetworkFeature, then waits up to 31
 * s on a per-call lock that the task notifies when it finishes. When the connection is still
 * coming up, startNetworkFeature waits up to 30 s on connectedLock, which PrimaryNetworkHandler
 * notifies once this APN type reports CONNECTED. setActive mirrors this with CloseTask,
 * stopNetworkFeature and disconnectLock. The listeners are registered in the constructor, and
 * onStart unregisters both of them.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkConnectivityListener;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.mms.util.SqliteWrapper;

import java.net.Socket;

/**
 * Open the data connection and use multi-Apn.
 *
 */
public final class ApnDataConnection2 extends ContentLoader
{
    

    
    /**
     * Defaults to "internet" and is replaced only by a non-null constructor argument. It is the
     * feature name passed to start/stopUsingNetworkFeature and the value that network types from
     * OmsNetwork.getApType are compared against.
     */
    String apnType = "internet";
    
    // when set, only this apn is used and notifies of other apns are ignored.
    boolean restricted = false;
    
    /**
     * Package-visible because both handlers read the current NetworkInfo from this listener.
     */
    NetworkConnectivityListener primaryListener = null;
    
    private NetworkConnectivityListener secondaryListener = null;
    
    /**
     * startNetworkFeature waits on this monitor in the connecting case, and PrimaryNetworkHandler
     * calls notifyAll on it after setting connected.
     */
    final Object connectedLock = new Object();
    
    /**
     * setPaused clears this before OpenTask starts, and PrimaryNetworkHandler sets it. After its
     * wait, startNetworkFeature reads it to tell a real notification from the 30 s timeout.
     */
    volatile boolean connected = false;
    
    /**
     * OpenTask sets this after startNetworkFeature returns, so setPaused can skip waiting when the
     * thread has already finished.
     */
    volatile boolean openDone = false;
    
    /**
     * stopNetworkFeature waits up to 1 s on this monitor, and PrimaryNetworkHandler notifies it on
     * DISCONNECTED for this APN type.
     */
    final Object disconnectLock = new Object();
    
    volatile boolean closeDone = false;
    
    /**
     * Both handlers use the no-argument Handler constructor, so their messages run on the Looper
     * of the thread that constructs this object.
     */
    private Handler primaryHandler = new PrimaryNetworkHandler(this);
    private Handler secondaryHandler = new RestrictedNetworkHandler(this);


    /**
     * A null apnType keeps "internet". Both listeners start at construction with message code 1,
     * so state changes can arrive before any open call.
     */
    public ApnDataConnection2(Context context, ContentListener callback, String apnType, boolean restricted) {
        super(context, callback);
        if (apnType != null) {
            this.apnType = apnType;
        }
        this.restricted = restricted;
        
        primaryListener = new NetworkConnectivityListener();
        primaryListener.registerHandler(primaryHandler, 1);
        primaryListener.startListening(context);
        
        secondaryListener = new NetworkConnectivityListener();
        secondaryListener.registerHandler(secondaryHandler, 1);
        secondaryListener.startListening(context);

    }

    /**
     * Looks up the carrier row whose type and apn match this network and reports it with
     * callback.onResult. With a proxy and port 0, the port becomes 80. A missing row, missing
     * columns or an empty proxy give onResult(false, null, 0). A network that is not CONNECTED
     * returns before any callback.
     */
    public final void applyProxy(NetworkInfo netInfo)
    {
        if(netInfo.getState() != NetworkInfo.State.CONNECTED)
        {
            Log.e("OpenDataConnection3", "Not connected, can't get proxy!");
            return;
        }
        Cursor cur = null;
        String proxy = null;
        int port = 0;
        try
        {
            String type = OmsNetwork.getApType(netInfo);
            String apn = netInfo.getExtraInfo();
            final String WHERE_APN_ID = "type=? AND apn=?";
            // When several rows match, only the first is read.
            cur = SqliteWrapper.query(context,
                    context.getContentResolver(), Telephony.Carriers.CONTENT_URI,
                    null, WHERE_APN_ID, new String[] { String.valueOf(type), String.valueOf(apn) }, null);
            if(cur != null && cur.getCount() > 0)
            {
                cur.moveToFirst();
                final String PROXY = "proxy";
                final String PORT = "port";
                proxy = cur.getString(cur.getColumnIndexOrThrow(PROXY));
                port = cur.getInt(cur.getColumnIndexOrThrow(PORT));
            }
            else
            {
                Log.e("OpenDataConnection3", "the APN is not found in DB.");
            }
        }
        catch (Exception e)
        {
            Log.e("OpenDataConnection3", "Exception get proxy", e);
        }
        finally {
            // The cursor is closed in finally, so it is released even when a column lookup throws;
            // errors from close are dropped.
            try {
                if(cur != null) cur.close();
            } catch (Exception e) {
            }
        }
        if (proxy != null && proxy.length() > 0) {
            if (port <= 0) {
                // use default port if port is not given
                port = 80;
            }
            Log.d("OpenDataConnection3", "Proxy=" + proxy + ":" + port);
            callback.onResult(true, proxy, port);
        }
        else
        {
            Log.d("OpenDataConnection3", "no proxy");
            callback.onResult(false, null, 0);
        }
    }
    
    /**
     * After this no state-change messages arrive, so the waits on connectedLock and disconnectLock
     * can end only by timeout.
     */
    @Override
    public final void onStart() 
    {
       primaryListener.unregisterHandler(primaryHandler);
       primaryListener.stopListening();
       secondaryListener.unregisterHandler(secondaryHandler);
       secondaryListener.stopListening();

    }
    
    /**
     * Runs stopNetworkFeature on a CloseTask thread and waits up to 2 s. Each call makes its own
     * lock, so only that call's CloseTask can wake it. If the task finishes between the closeDone
     * check and wait(), only the 2000 ms limit ends the wait.
     */
    @Override
    public final void setActive(boolean blocked) 
    {
        Log.d("OpenDataConnection3", "**********close data connection**********");
        ContentListener callback = this.callback;
        Object lock = new Object();
        // Reset before the thread starts, so a true value left by an earlier close cannot skip
        // this wait.
        closeDone = false;
        new Thread(new CloseTask(this, lock)).start();
        if(closeDone)
        {
            Log.d("OpenDataConnection3", "close thread alreay end, no need to wait");
            return;
        }
        synchronized(lock)
        {
            try
            {
                Log.e("OpenDataConnection3", "-----Start waiting for data connection thread-----");
                lock.wait(2000);//wait 2000 ms ,if wait up,go on
            }
            catch (Exception e)
            {
                Log.e("OpenDataConnection3", "Exception", e);
            }
        }
        Log.e("OpenDataConnection3", "-----End waiting for data connection thread-----");
    }
    
    /**
     * Releases the feature, then blocks up to 1 s for PrimaryNetworkHandler to report DISCONNECTED
     * and returns either way. A null ConnectivityManager skips both steps.
     */
    protected final void stopNetworkFeature()
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null)
        {
            cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, apnType);
            synchronized(disconnectLock)
            {
                try
                {
                    disconnectLock.wait(1000);
                }
                catch (Exception e)
                {
                    Log.e("OpenDataConnection3", "Exception", e);
                }
            }
        }
        ContentListener callback = this.callback;
    }

    
    /**
     * Unless restricted, any network that is already connected counts as done: its proxy is
     * applied and onError(0, "") is reported without opening. Otherwise onStart is signalled and
     * OpenTask runs. With blocked true this returns at once. Otherwise it waits up to 31 s, which
     * is one second longer than the inner 30 s wait.
     */
    @Override
    public final void setPaused(boolean blocked) {
        
        if(!restricted){
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // get current connected network
            NetworkInfo activeInfo = cm.getActiveNetworkInfo();
            if (activeInfo != null) {
                if (activeInfo.isConnected()) {
                    Log.i("OpenDataConnection3", "Network is connected.....");
                    // apply proxy before start next task
                    applyProxy(activeInfo);
                    callback.onError(0,"");
                    return;
                }
            }
        }
        
        callback.onStart();
        // Cleared before the thread starts, so a true value left from an earlier connection is not
        // taken for this one.
        this.connected = false;
        Object lock = new Object();
        openDone = false;
        new Thread(new OpenTask(this, lock)).start();
        if(blocked)
        {
            return;
        }
        if(openDone)
        {
            Log.d("OpenDataConnection3", "open connection already end, no need to wait");
            return;
        }
        synchronized(lock)
        {
            try
            {
                Log.e("OpenDataConnection3", "-----Start waiting for data connection thread-----");
                lock.wait(31000);//wait 31000 ms ,if wait up,go on
            }
            catch (Exception e)
            {
                Log.e("OpenDataConnection3", "Exception", e);
            }
        }
        Log.e("OpenDataConnection3", "-----End waiting for data connection thread-----");
        
        
    }
    
    
    /**
     * startUsingNetworkFeature
     */
    protected final void startNetworkFeature()
    {
        // Runs on the OpenTask thread and may block up to 30 s. Every branch ends with a
        // callback.onError call, where code 0 means success and -1 means failure.
        String apn = this.apnType;
        
    
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        /**
         * Method result
         */
        int result = cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, apn);
        switch (result)
        {
        // 新APN已经存在,且处于连接状态
        case 0:
        {
            // Uses the first connected network whose type equals apn. If none matches,
            // interfaceName stays null, and setInterface(null) and onSuccess(null) still run.
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            // The interface which is active now
            String interfaceName = null;
            if(networkInfo != null )
            { 
                for(NetworkInfo net : networkInfo)
                {
                    if(TextUtils.equals(apn, OmsNetwork.getApType(net)) 
                            && net.isConnected())
                    {
                        applyProxy(net);// get the Proxy.
                        interfaceName = OmsNetwork.getInterfaceName(net);
                        break;
                    }
                }
            }

            String nif = interfaceName;
            // Throwable is caught so that a failing setInterface does not stop the success
            // callbacks below.
            try
            {
                // Set active interface
                OmsNetwork.setInterface(nif);
            }
            catch (Throwable e)
            {
                Log.e("OpenDataConnection3", "Exception", e);
            }
            callback.onSuccess(interfaceName);
            Log.d("OpenDataConnection3", interfaceName + " is active!");
                
            callback.onError(0,"");

            break;
        }
        // 新APN已经存在,且处于连接中
        case 1:
        {
            // Waiting the callback function value
            boolean isWaitTimeout = false;
            // An interrupt counts as a timeout. A wait that ends after 30000 ms without a notify
            // leaves connected false, so it also ends in onError(-1, "timeout").
            synchronized (connectedLock)
            {
                try
                {
                    Log.e("OpenDataConnection3", "-----Waiting for data connection state change-----");
                    //wait 30 seconds for ntf
                    connectedLock.wait(30000);
                    
                }
                catch (Exception e)
                {
                    Log.e("OpenDataConnection3", "Exception", e);
                    isWaitTimeout = true;
                }
            }
            if (!connected)
            {
                // 打开移动网络连接超时
                Log.e("OpenDataConnection3", "Network not connected...");
                isWaitTimeout = true;
            }
            Log.e("OpenDataConnection3", "-----End Waiting for data connection state change-----");
            if (isWaitTimeout)
            {
                // Wait time out
                callback.onError(-1,"timeout");
                break;
            }

            // open data connection successfully
            callback.onError(0,"");
            break;
        }
        // APN请求失败
        case 3:
        {
            Log.e("OpenDataConnection3", "[reader]-----APN request failed-----");
            // 打开网络连接失败
            callback.onError(-1,"request failed");
            break;
        }
        // Any other code, for example 2, is reported as onError(-1, "unknown result: 2").
        default:
        {
            Log.e("OpenDataConnection3", "unknown result: " + result);
            callback.onError(-1,"unknown result: " + result);
        }
        }
        Log.d("OpenDataConnection3", "&&&&& Open data connection return &&&&&");
    }
}
