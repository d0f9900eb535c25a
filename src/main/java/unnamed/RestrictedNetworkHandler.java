/*
 * Handles state-change messages from the secondary listener, but reads the network state from
 * owner.primaryListener. When restricted, it drops changes for other APN types. Otherwise it acts
 * on whatever type is reported. On CONNECTED it applies the proxy, sets the interface and reports
 * onSuccess, but it neither sets connected nor notifies any lock, so startNetworkFeature's wait
 * depends only on PrimaryNetworkHandler. DISCONNECTED is only logged.
 */
package unnamed;

import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.net.Socket;

final class RestrictedNetworkHandler extends Handler {

    // 数据连接操作类
    private ApnDataConnection2 owner;

    RestrictedNetworkHandler(ApnDataConnection2 owner) {

        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // network state changed
            case 1:
                Log.i("OpenDataConnection3", "Network stat changed.");
                // A null listener or null NetworkInfo ends the handling with no callback.
                if (owner.primaryListener == null) {
                    return;
                }
                NetworkInfo net = owner.primaryListener.getNetworkInfo();
                if (net == null) {
                    return;
                }
                String apType = OmsNetwork.getApType(net);
                Log.i("OpenDataConnection3", "running apType: " + apType + ", " + net.getState() +
                        ", c=" + NetworkInfo.State.CONNECTED + ", d=" + NetworkInfo.State.DISCONNECTED);
                String apn = owner.apnType;

                // for restricted type, ignore other apn notify
                if(owner.restricted)
                {
                    // Only the restricted case filters by type. An unrestricted owner applies the
                    // proxy from, and reports onSuccess for, any network that connects, including
                    // other APNs.
                    if(!TextUtils.equals(apType, apn))
                    {
                        Log.i("OpenDataConnection3", "restrict, ignore the ntf not my apn: " + apType + "!=(my)" + apn);
                        return;
                    }
                }

                    NetworkInfo.State state = net.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        String reason = net.getReason();
                        owner.applyProxy(net);// get the Proxy.
                        String interfaceName = null;
                        // For the "internet" type, setInterface and onSuccess receive null instead
                        // of an interface name.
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

                    } else if (state == NetworkInfo.State.DISCONNECTED) {
                        // Nothing is notified here, so a stopNetworkFeature wait is ended only by
                        // PrimaryNetworkHandler or its 1 s timeout.
                        Log.d("OpenDataConnection3", "running " + OmsNetwork.getInterfaceName(net)
                                + " is disconnected!  reason: " + net.getReason());
                    }
            default:
        }
    }
}
