/*
 * Applies the connection events that ApnStateCallback posts, on the Looper of the thread that
 * built the connector: what 1 finishes the attempt, what 2 records and applies the proxy choice,
 * and what 3 records and applies the network interface name. All state lives in the shared
 * ApnProxyConnector, whose fields this handler reads and writes. WebHistoryManager and OmsNetwork
 * are called only when AppConfig reports isOms, and any Throwable they raise is logged. A proxy or
 * interface event identical to the stored one is logged and skipped.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.Socket;

final class ApnMessageHandler extends Handler
{
    private ApnProxyConnector connector;

    ApnMessageHandler(ApnProxyConnector connector)
    {
        this.connector = connector;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        default:
            break;
        case 1:
            // The connected flag lets only the first completion reach finishConnect, and later
            // what-1 messages are dropped. arg1 is -1 for an error of type 0 and 0 otherwise.
            if (!connector.connected)
            {
                connector.finishConnect(msg.arg1, (String) msg.obj);
            }
            break;

        case 2:
            if (1 == msg.arg1)
            {
                String proxyHost = (String) msg.obj;
                int proxyPort = msg.arg2;
                // Skip only when a proxy is already applied with the same host and port; because
                // of the null checks, a null host always counts as a change.
                if (connector.proxySet
                    && proxyHost != null && connector.proxyHost != null
                    && proxyHost.equals(connector.proxyHost)
                    && proxyPort == connector.proxyPort)
                {
                    Log.d("ConnectApnHandler", "Proxy Equal, no duplicate set webview proxy. Proxy=" + proxyHost + ':' + proxyPort);
                }
                else
                {
                    // The fields are recorded before the proxy is applied, so the next identical
                    // event is skipped even if setProxy throws below.
                    connector.proxySet = true;
                    connector.proxyHost = proxyHost;
                    connector.proxyPort = proxyPort;
                    Log.d("ConnectApnHandler", "Proxy=" + proxyHost + ':' + proxyPort);
                    AppConfig config = AppConfig.getInstance(connector.activity);
                    if (config.isOms)
                    {
                        try
                        {
                            WebHistoryManager.setProxy(connector.activity, proxyHost, proxyPort);
                        }
                        catch (Throwable t)
                        {
                            Log.e("ConnectApnHandler", "Exception", t);
                        }
                    }
                }
            }
            else
            {
                Log.d("ConnectApnHandler", "No proxy");
                // Clear only if a proxy was set. The stored host and port are kept, but proxySet
                // is now false, so a later identical proxy is applied again.
                if (connector.proxySet)
                {
                    connector.proxySet = false;
                    AppConfig config = AppConfig.getInstance(connector.activity);
                    if (config.isOms)
                    {
                        try
                        {
                            WebHistoryManager.setProxy(connector.activity, null, 0);
                        }
                        catch (Throwable t)
                        {
                            Log.e("ConnectApnHandler", "Exception", t);
                        }
                    }
                }
            }
            break;

        case 3:
            String host = (String) msg.obj;
            // A null name never compares equal, so a null interface is stored and applied again on
            // every event.
            if (host != null && connector.networkInterface != null
                && host.equals(connector.networkInterface))
            {
                Log.d("ConnectApnHandler", "Network ifc name not changed: " + connector.networkInterface);
            }
            else
            {
                Log.d("ConnectApnHandler", "SetNetwork interface:" + host);
                connector.networkInterface = host;
                AppConfig config = AppConfig.getInstance(connector.activity);
                if (config.isOms)
                {
                    try
                    {
                        OmsNetwork.setInterface(connector.networkInterface);
                    }
                    catch (Throwable t)
                    {
                        Log.e("ConnectApnHandler", "Exception", t);
                    }
                }
            }
            break;
        }
    }

}
