/*
 * Reacts to connectivity changes from owner.primaryListener for the owner's APN type and releases
 * the threads that are blocked in ApnDataConnection2. When the network is CONNECTED, it applies
 * the proxy, sets the active interface, reports onSuccess, marks the owner connected and notifies
 * connectedLock, which wakes startNetworkFeature. When the network is DISCONNECTED, it notifies
 * disconnectLock, which wakes stopNetworkFeature. Other APN types, other states and other message
 * codes change nothing.
 */
package unnamed;

import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.net.Socket;

final class PrimaryNetworkHandler extends Handler {

    // 数据连接操作类
    private ApnDataConnection2 owner;

    PrimaryNetworkHandler(ApnDataConnection2 owner) {

        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Code 1 is the code the constructor registered this handler with.
        switch (msg.what) {
            // network state changed
            case 1:
                Log.i("OpenDataConnection3", "Network stat changed.");
                // The NetworkInfo is read from the listener here, because the message itself is
                // not inspected.
                if (owner.primaryListener == null) {
                    return;
                }
                NetworkInfo net = owner.primaryListener.getNetworkInfo();
                if (net == null) {
                    return;
                }
                String apType = OmsNetwork.getApType(net);
                Log.i("OpenDataConnection3", "apType: " + apType + ", " + net.getState() +
                        ", c=" + NetworkInfo.State.CONNECTED + ", d=" + NetworkInfo.State.DISCONNECTED);
                String apn = owner.apnType;
                if (TextUtils.equals(apType, apn)) {

                    NetworkInfo.State state = net.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        String reason = net.getReason();
                        owner.applyProxy(net);// get the Proxy.
                        String interfaceName = null;
                        // For the "internet" type the interface name stays null, so setInterface
                        // and onSuccess both receive null.
                        if (!TextUtils.equals("internet", apn)) {
                            interfaceName = OmsNetwork.getInterfaceName(net);
                        }
                        String nif = interfaceName;
                        try {
                            // Set active interface
                            OmsNetwork.setInterface(nif);
                        } catch (Throwable e) {
                            Log.e("OpenDataConnection3", "Exception", e);
                        }
                        owner.callback.onSuccess(interfaceName);
                        Log.d("OpenDataConnection3", interfaceName + " is connected!  reason: "
                                + reason);
                        // Set before notifyAll, so the thread waking in startNetworkFeature sees
                        // true and does not report a timeout.
                        owner.connected = true;
                        synchronized (owner.connectedLock) {
                            Log.e("OpenDataConnection3", "Notify Network open.");
                            owner.connectedLock.notifyAll();
                        }
                    } else if (state == NetworkInfo.State.DISCONNECTED) {
                        Log.d("OpenDataConnection3", OmsNetwork.getInterfaceName(net)
                                + " is disconnected!  reason: " + net.getReason());
                        // notifyAll needs the monitor, and it wakes only a thread already waiting
                        // in stopNetworkFeature; a notify with no waiter is lost.
                        synchronized (owner.disconnectLock) {
                            Log.e("OpenDataConnection3", "Notify Network close.");
                            owner.disconnectLock.notifyAll();
                        }
                    }
                }
            default:
        }
    }
}
