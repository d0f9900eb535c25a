package unnamed;

import android.content.Context;

import java.util.HashMap;

/**
 * Holds the network connection state
 */
public final class ConnectionStateHolder implements TimeListener {
    
    /**
     * Volatile so threads that do not take this object's monitor still see the latest write.
     */
    private volatile int state;
    private long lastUpdateTime;

    /**
     * Initiate @see ConnectionStateHolder 
     * @param config The environment this belongs to
     */
    public ConnectionStateHolder(BkEnvironment config) {
        new Object();
        new HashMap<>();
        state = -1;
        lastUpdateTime = 0;
        Context context = config.context;
    }

    public final synchronized void start() {
    }

    public final synchronized void stop() {
       
    }

    public final synchronized void reset() {

    }

    @Override
    public final void onTick(long tickTime) {
        
    }
}
