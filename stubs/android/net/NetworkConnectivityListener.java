/*
 * Stand-in for the platform's hidden android.net.NetworkConnectivityListener, which public SDKs do
 * not have (used by unnamed.ApnDataConnection2). While listening it receives CONNECTIVITY_ACTION
 * broadcasts, keeps the broadcast's NetworkInfo and sends each registered handler its message
 * code. Written from the callers; only the members they use.
 */
package android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetworkConnectivityListener {

    private Context context;
    private final Map handlers = new HashMap();
    private NetworkInfo networkInfo;
    private boolean listening;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!listening || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            // Only the NetworkInfo extra is kept. The platform class also reads the
            // no-connectivity flag, the other network, the reason and the failover flag from the
            // same broadcast to set its state, and this stub has no fields for those.
            networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            synchronized (handlers) {
                for (Iterator it = handlers.entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    Message.obtain((Handler) e.getKey(), ((Integer) e.getValue()).intValue()).sendToTarget();
                }
            }
        }
    };

    public NetworkConnectivityListener() {
    }

    public synchronized void startListening(Context context) {
        if (!listening) {
            this.context = context;
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            listening = true;
        }
    }

    public synchronized void stopListening() {
        if (listening) {
            context.unregisterReceiver(receiver);
            context = null;
            networkInfo = null;
            listening = false;
        }
    }

    public void registerHandler(Handler target, int what) {
        synchronized (handlers) {
            handlers.put(target, Integer.valueOf(what));
        }
    }

    public void unregisterHandler(Handler target) {
        synchronized (handlers) {
            handlers.remove(target);
        }
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }
}
