/*
 * Picks and builds the loader variant for the current network and proxy settings; the base class
 * only holds a context and listener, and its hooks do nothing.
 */
package unnamed;

import android.content.Context;

public class ContentLoader {
    protected Context context;
    protected ContentListener callback;

    public ContentLoader(Context context, ContentListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 根据参数创建相应的实例
     */
    public static ContentLoader create(Context context, int netType, boolean noProxy, ContentListener callback, String proxyHost, boolean mustUseProxy) {
        // noProxy false always yields DefaultProxyDataConnection whatever netType is; otherwise
        // netType 2 gives this base class, 8 or more ApnDataConnection, and anything else, e.g. 5,
        // ApnDataConnection2.
        if (!noProxy)
            return new DefaultProxyDataConnection(context, callback);
        if (2 == netType)
            return new ContentLoader(context, callback);
        else
            if (8 <= netType)
                return new ApnDataConnection(context, callback, proxyHost, mustUseProxy);
            else
                return new ApnDataConnection2(context, callback, proxyHost, mustUseProxy);
    }

    public void onStart() {
    }

    public void setActive(boolean active) {
    }
    
    public void setPaused(boolean paused){
    }
}
