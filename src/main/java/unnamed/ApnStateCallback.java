/*
 * Turns ContentListener events into messages on the connector's handler, so they are processed on
 * that handler's thread instead of the caller's. Errors become what 1, proxy results become what
 * 2, and interface names become what 3.
 */
package unnamed;

import android.os.Message;

final class ApnStateCallback extends ContentListener
{
    private ApnProxyConnector connector;

    ApnStateCallback(ApnProxyConnector connector)
    {
        this.connector = connector;
    }

    @Override
    public final void onError(int type, String msg)
    {
        int flag = 0;
        // Error type 0 becomes result -1 for the activity; any other type becomes 0.
        if (type == 0)
        {
            flag = -1;
        }
        Message message = connector.handler.obtainMessage();
        message.what = 1;
        message.arg1 = flag;
        message.obj = msg;
        connector.handler.sendMessage(message);
    }

    @Override
    public final void onSuccess(String host)
    {
        Message message = connector.handler.obtainMessage();
        message.what = 3;
        message.obj = host;
        connector.handler.sendMessage(message);
    }

    @Override
    public final void onResult(boolean useProxy, String proxyHost, int proxyPort)
    {
        Message message = connector.handler.obtainMessage();
        message.what = 2;
        // useProxy is sent as arg1 (1 or 0) and the port as arg2.
        message.arg1 = useProxy ? 1 : 0;
        message.obj = proxyHost;
        message.arg2 = proxyPort;
        connector.handler.sendMessage(message);
    }
}
