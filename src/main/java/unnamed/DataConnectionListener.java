package unnamed;

import android.util.Log;

import org.apache.http.HttpHost;

/**
 * Listener that handles data connection behaviors triggered in @see DataConnectionManager
 */
final class DataConnectionListener extends ContentListener {

    private DataConnectionManager manager;
    
    DataConnectionListener(DataConnectionManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onStart() {
        // Notification type 1 with code 0 signals that the connection is starting.
        this.manager.service.sendNotification(
                1, 0,
                this.manager.service.getString(com.welrerio.panguso.R.string.toast_data_connection_start));
    }

    @Override
    public final void onError(int code, String extra) {
        // Notification type 2 passes the loader's error code and extra text through unchanged.
        this.manager.service.sendNotification(
                2, code, extra);
    }

    /**
     * Execute when the proxy settings are known
     * @param hasProxy <code>true</code> if proxy is avaiable,
     *      <code>false</code> otherwise
     * @param ip IP address of the proxy
     * @param port Port number of the proxy
     */
    @Override
    public final void onResult(boolean hasProxy, String ip, int port) {
        DataConnectionManager manager = this.manager;
        
        Log.i("DataConnectionMgr", "Proxy set. hasProxy=" + hasProxy + ", ip=" + ip + ", port="
                        + port);
        // Refresh the proxy settings in the service and download manager
        if (manager.service.statMgr != null) {
            NetworkManager statMgr = manager.service.statMgr;
            // The proxy host is replaced under statMgr.lock, so holders of the lock never see a
            // half-updated value.
            synchronized (statMgr.proxyLock) {
                if (hasProxy) {
                    statMgr.proxy = new HttpHost(ip, port, "http");
                } else {
                    statMgr.proxy = null;
                }
            }
        }
        // Either manager may be null. Each is updated only when present.
        if (manager.service.downloadMgr != null) {
            manager.service.downloadMgr.setProxy(hasProxy, ip, port);
        }
    }
}
