package unnamed;

import android.util.Log;

import com.welrerio.panguso.service.BkService;

/**
 * Data connection manager that maneges network state change and proxy settings
 */
public final class DataConnectionManager {

    private static final int DATA_CONNECT_RECONNECT_WAIT = 30000;

    BkService service = null;
    private BkEnvironment config = null;

    /**
     * Starting at -1 makes the first reconnect call pass the 30-second throttle.
     */
    private long lastReconnectTime = -1;
    
    /** Data connection state */
    public boolean connected = false;
    
    /**
     * Field initializers run before the constructor body, so the listener exists when
     * ContentLoader.create receives it.
     */
    private ContentListener listener = new DataConnectionListener(this);
    
    /** The content loader driven by this manager */
    public ContentLoader connection = null;
    
    /**
     * Creates the manager and its content loader
     * @param service The service which this manager operates
     * @param config The configuration of pangu service
     */
    public DataConnectionManager(BkService service, BkEnvironment config) {
        this.service = service;
        this.config = config;
        // Initialize the connection manager
        AppConfig aConfig = AppConfig.getInstance(service);
        connection = ContentLoader.create(this.config.context,
                aConfig.sdkVersion, aConfig.isOms, listener, aConfig.apn,
                aConfig.useCmwap);
    }

    /** Re-connect, at most once every DATA_CONNECT_RECONNECT_WAIT ms */
    public final synchronized void reconnect() {
        long timeDelta = System.currentTimeMillis() - lastReconnectTime;
        // Example: a call 12000 ms after the last reconnect is refused and logs 18000 ms left.
        if (timeDelta < DATA_CONNECT_RECONNECT_WAIT) {
            Log.d("DataConnectionMgr", "Can't re-open data connection too frequently, left: "
                            + (DATA_CONNECT_RECONNECT_WAIT - timeDelta));
            return;
        }
        lastReconnectTime = System.currentTimeMillis();
        Log.e("DataConnectionMgr", "Reconnect network...");
        // Close must run first, because open does nothing while connected is still true.
        this.close();
        this.open();
    }

    /**
     * Open the connection
     */
    public final synchronized void open() {
        if (!this.connected) {
            // Connected is set before the side effects, so a repeated open while connected is a
            // no-op.
            this.connected = true;
            this.connection.setPaused(false);
            this.service.notifyMediaChanged();
            AppConfig config = AppConfig.getInstance(service);
            // The connect time is saved to the provider on every actual open.
            config.lastNetworkConnectTs = System.currentTimeMillis();
            config.saveToProvider(this.service.getContentResolver());
            this.config.setModeOnline(true);
        }
    }

    /**
     * Close the connection
     */
    public final synchronized void close() {
        // Does nothing when already closed.
        if (this.connected) {
            this.connection.setActive(false);
            this.connected = false;
        }
    }
}
