/*
 * Owns one lazily built Apache HttpClient and sends each request synchronously on the caller's
 * thread through sendRequestEx. Every request gets a Cookie header, device and account headers
 * read from the TranscodeServer preferences, and URL parameters for timestamp, call id and a
 * digest computed over the query with a stored token. The response goes to the given
 * AbstractHttpHandler, which may call back into sendRequestEx for redirects and wap retries, and
 * into storeCookies and onStreamClosed. Cookies are tracked here rather than by the client:
 * storeCookies updates session and persistent maps and rebuilds cookieHeader, which later requests
 * send.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.RequestAddCookies;
import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class NetworkManager {
    /**
     * Applied as the client's default proxy under proxyLock before each request; null means a
     * direct connection.
     */
    public HttpHost proxy;
    private String serverDomain = null;
    /**
     * Cookies whose Set-Cookie text contains no expires attribute.
     */
    private Map sessionCookies = new HashMap();
    /**
     * Cookies whose Set-Cookie text mentions expires; the constructor seeds it with
     * welrerioPassport.
     */
    private Map persistentCookies = new HashMap();
    private DefaultHttpClient httpClient = null;
    private Context context = null;
    /**
     * Value taken from the welrerioPassport Set-Cookie and added to URLs when a request asks for
     * the passport.
     */
    private String passport = "";
    /**
     * Persistent and session cookies joined for the Cookie header; it stays empty until
     * storeCookies records a change, and an empty value is not sent.
     */
    private String cookieHeader = "";
    public byte[] proxyLock = new byte[0];
    private BkEnvironment app = null;

    public NetworkManager(BkEnvironment env) {
        this.context = env.context;
        this.app = env;
        // The seeded persistent cookie reaches cookieHeader only when storeCookies next records a
        // change.
        this.persistentCookies.clear();
        this.sessionCookies.clear();
        this.persistentCookies.put("welrerioPassport", "abc");
        if (this.httpClient != null) {
            CookieStore cookieStore = this.httpClient.getCookieStore();
            if (cookieStore != null) {
                cookieStore.clear();
            }
        }
        AppConfig config = AppConfig.getInstance(this.context);
        this.serverDomain = config.serviceHost;
        Log.i("NetworkMgr", "Network Mgr created!");
    }

    /**
     * Joins entries as name=value separated by "; ", skipping null or empty names and values; for
     * example {a=1, b=""} gives a=1. Order follows HashMap iteration.
     */
    private static String joinCookies(Map map) {
        String result = "";
        if (map != null && map.size() > 0) {
            String separator = "; ";
            Iterator iterator = map.keySet().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    return result;
                }
                String name = (String) iterator.next();
                String value = (String) map.get(name);
                if (value != null && name != null && value.length() > 0 && name.length() > 0) {
                    if (result.length() > 0) {
                        result = result + separator;
                    }
                    result = result + name + "=" + value;
                }
            }
        }
        return result;
    }

    /**
     * After shutdown the next sendRequestEx builds a new client.
     */
    public final void shutdown() {
        if (this.httpClient != null) {
            try {
                ClientConnectionManager connManager = this.httpClient.getConnectionManager();
                if (connManager != null) {
                    connManager.shutdown();
                }
            } catch (Exception ex) {
            }
            this.httpClient = null;
        }
        Log.d("NetworkMgr", "NetworkMgr killed");
    }

    /**
     * Called by the handler after each entity stream closes; it ignores its arguments and only
     * resets the service manager's connection state.
     */
    public final void onStreamClosed(String streamId, long streamLength, String streamUrl) {
        ConnectionStateHolder connectionStateHolder = this.app.serviceManager;
        if (connectionStateHolder != null) {
            connectionStateHolder.reset();
        }
    }

    public final void sendRequest(String method, String url, Map params, byte[] body, AbstractHttpHandler handler, String cacheKey) {
        this.sendRequestEx(method, url, params, body, handler, false, cacheKey);
    }

    /**
     * Blocks until the response is handled, the handler is aborted or attempts run out. It throws
     * nothing, because an escaping exception ends in handler.setError with code -3.
     */
    public final void sendRequestEx(String method, String url, Map params, byte[] body, AbstractHttpHandler handler, boolean withPassport, String cacheKey) {
        HttpUriRequest httpRequest = null;
        boolean isPost = false;
        this.app.ifcManager.open();
        this.app.markActive();
        // Built once and reused, with 50-second socket and connect timeouts. A ConnManager timeout
        // of 0 means waiting for a connection has no limit, and SingleClientConnManager manages a
        // single connection.
        if (this.httpClient == null) {
            HttpParams httpParams = new BasicHttpParams();
            ConnManagerParams.setTimeout(httpParams, 0L);
            HttpConnectionParams.setSoTimeout(httpParams, 50000);
            HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
            HttpConnectionParams.setSocketBufferSize(httpParams, 51200);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager connManager = new SingleClientConnManager(httpParams, schemeRegistry);
            this.httpClient = new DefaultHttpClient(connManager, httpParams);
            // Built-in cookie processing and redirects are switched off, so cookies come only from
            // cookieHeader and redirects reach the handler.
            this.httpClient.removeRequestInterceptorByClass(RequestAddCookies.class);
            this.httpClient.removeResponseInterceptorByClass(ResponseProcessCookies.class);
            this.httpClient.setRedirectHandler(new NoRedirectHandler(this));
        }

        Map headers = new HashMap();
        // The built headers go in first, so any entry in params with the same name replaces them
        // when putAll runs.
        headers.put("Cookie", this.cookieHeader);
        headers.put("Accept-Encoding", "gzip");
        headers.put("Accept", "*/*");

        int screenWidth = this.app.getScreenWidth();
        int screenHeight = this.app.getScreenHeight();
        headers.put("X-Device-Res", "" + screenWidth + "x" + screenHeight);
        headers.put("X-Device-DensityFactor", Float.toString(this.app.getDensity()));

        SharedPreferences prefs = this.context.getSharedPreferences("TranscodeServer", 0);
        String deviceId = prefs.getString("DeviceID", "");
        // A stored device id is sent Base64-encoded; a missing one becomes empty and is skipped by
        // the header loop.
        if (deviceId == null || deviceId.equals("")) {
            deviceId = "";
        } else {
            deviceId = Base64Codec.encode(deviceId);
        }
        headers.put("deviceId", deviceId);
        headers.put("appId", Base64Codec.encode("Androidv20"));
        headers.put("UID", prefs.getString("UID", ""));
        headers.put("User-Agent", prefs.getString("UA", ""));
        headers.put("phoneNum", prefs.getString("phoneNum", ""));

        if (params != null) {
            headers.putAll(params);
        }

        String builtUrl = StringUtil.buildHttpUrl(url, this.serverDomain);

        // With withPassport set, the URL carries the stored passport, or the seed value when none
        // has been received.
        if (withPassport) {
            if (this.passport != null && this.passport.length() > 0) {
                builtUrl = StringUtil.setUrlParam(builtUrl, "welrerioPassport", this.passport);
            } else {
                builtUrl = StringUtil.setUrlParam(builtUrl, "welrerioPassport", "abc");
            }
        }

        String tokenKey = "2.1.10085";
        String token = prefs.getString(tokenKey, "");
        Log.i("NetworkMgr", "-----token: " + (token != null && token.length() > 0 ? "****" : ""));

        // timestamp and Called are set before the query is parsed, so the digest covers them;
        // Digest is added afterwards and is not part of its own input.
        String timestamp = JsSystemExtension.generateTimestamp();
        builtUrl = StringUtil.setUrlParam(builtUrl, "timestamp", timestamp);
        String callId = JsSystemExtension.generateCallId();
        builtUrl = StringUtil.setUrlParam(builtUrl, "Called", callId);

        Map queryParams = StringUtil.parseQueryParams(builtUrl);
        // The stored token is Base64-decoded before it is passed, with the parsed query map, to
        // the digest.
        String tokenBytes = Base64Codec.decode(token);
        String digest = JsSystemExtension.digest(queryParams, tokenBytes);
        builtUrl = StringUtil.setUrlParam(builtUrl, "Digest", digest);

        Log.d("NetworkMgr", "requestURL" + builtUrl + ", headers: " + headers);

        // Any method other than GET, compared case-insensitively, is sent as POST, and the body is
        // attached only when non-empty.
        if ("get".equalsIgnoreCase(method)) {
            httpRequest = new HttpGet(builtUrl);
        } else {
            isPost = true;
            HttpPost postReq = new HttpPost(builtUrl);
            if (body != null && body.length > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(body);
                InputStreamEntity entity = new InputStreamEntity(bais, body.length);
                postReq.setEntity(entity);
            }
            httpRequest = postReq;
        }

        Set headerKeys = headers.keySet();
        Iterator iter = headerKeys.iterator();
        while (true) {
            if (!iter.hasNext()) {
                break;
            }
            String key = (String) iter.next();
            // POST bodies set their own Content-Length
            if (key != null && key.length() > 0 && !(isPost && "Content-Length".equalsIgnoreCase(key))) {
                String value = (String) headers.get(key);
                // Empty values are dropped, so an empty Cookie or deviceId header is never sent.
                if (value != null && value.length() > 0) {
                    httpRequest.setHeader(key, value);
                }
            }
        }

        String lowerUrl = builtUrl.toLowerCase();
        String serviceHost = AppConfig.getInstance(this.context).serviceHost;
        // A relative URL starting with / also counts as local.
        boolean isLocalUrl = lowerUrl.startsWith("http://" + serviceHost)
                || lowerUrl.startsWith("https://" + serviceHost)
                || lowerUrl.startsWith("/");
        // The handler must be wired before execute, since processResponse uses the manager for
        // cookies, stream accounting and resends, and abort needs the request.
        handler.setManager(this);
        handler.request = httpRequest;
        handler.setCacheKey(cacheKey);
        handler.setRequest(method, builtUrl, params, body, withPassport, isLocalUrl);

        try {
            HttpParams connParams = this.httpClient.getParams();
            if (connParams != null) {
                synchronized (this.proxyLock) {
                    if (this.proxy != null) {
                        Log.d("NetworkMgr", "Has proxy" + this.proxy.toString());
                    }
                    ConnRouteParams.setDefaultProxy(connParams, this.proxy);
                }
            }
            int retryCount = 0;
            // Up to three attempts, 500 ms apart. The call ends when the handler is aborted or
            // processResponse returns true; a false return just leads to the next attempt.
            while (retryCount < 3) {
                try {
                    if (handler.isAborted()) {
                        Log.d("NetworkMgr", "op aborted!");
                        return;
                    }
                    HttpResponse response = this.httpClient.execute(httpRequest);
                    if (handler.processResponse(response)) {
                        return;
                    }
                } catch (SocketException ex) {
                    Log.e("NetworkMgr", "SocketException ", ex);
                    // A failure on the third attempt escapes to the outer catch, which reports it
                    // through setError.
                    if (retryCount + 1 >= 3) {
                        throw ex;
                    }
                    if (handler.isAborted()) {
                        Log.d("NetworkMgr", "exception op aborted!");
                        throw ex;
                    }
                    // After a SocketException that still allows another try, ifcManager reconnects
                    // before the next attempt.
                    this.app.ifcManager.reconnect();
                } catch (Exception ex) {
                    AppUtils.logError(ex, "request. url:" + builtUrl + ", method: " + method + ", headers: " + params + ", body: " + body + ", mProxy: " + this.proxy + ", hr: " + httpRequest);
                    if (retryCount + 1 >= 3) {
                        throw ex;
                    }
                }
                try {
                    Thread.sleep(500L);
                } catch (Exception ex) {
                }
                ++retryCount;
            }
        } catch (Exception ex) {
            // Any exception that escapes, including one thrown from processResponse or
            // handleResponse, is reported as error -3 with a localized message plus the
            // exception's message and class name.
            handler.setError(-3, this.context.getString(com.welrerio.panguso.R.string.error_network_failed) + " " + ex.getMessage() + " "
                    + ex.getClass().getName());
            Log.e("NetworkMgr", "Exception", ex);
            AppUtils.logError(ex, "request. url:" + builtUrl + ", method: " + method + ", headers: " + params + ", body: " + body + ", mProxy: " + this.proxy + ", hr: " + httpRequest);
        }
    }

    /**
     * Only the name=value text before the first semicolon of each Set-Cookie is parsed.
     * welrerioPassport only updates passport and never enters the maps. A cookie whose header
     * contains expires anywhere goes to persistentCookies, otherwise to sessionCookies, and empty
     * names or values are ignored. For example, "sid=7; Path=/" stores sid=7 as a session cookie.
     */
    public final void storeCookies(ArrayList setCookieList) {
        boolean changed = false;
        if (setCookieList != null && setCookieList.size() > 0) {
            Iterator iter = setCookieList.iterator();
            while (true) {
                if (!iter.hasNext()) {
                    break;
                }
                String setCookieValue = (String) iter.next();
                if (setCookieValue != null && setCookieValue.length() > 0) {
                    String cookiePart = setCookieValue;
                    int semiColon = cookiePart.indexOf(";");
                    if (semiColon >= 0) {
                        cookiePart = cookiePart.substring(0, semiColon);
                    }
                    int equals = cookiePart.indexOf("=");
                    String cookieValue = "";
                    String cookieName = "";
                    if (equals > 0) {
                        cookieName = cookiePart.substring(0, equals).trim();
                        cookieValue = cookiePart.substring(equals + 1).trim();
                    }
                    if ("welrerioPassport".equals(cookieName)) {
                        this.passport = cookieValue;
                        continue;
                    }

                    String setCookieLower = setCookieValue.toLowerCase();
                    if (cookieName.length() > 0 && cookieValue.length() > 0) {
                        if (!(setCookieLower.indexOf("expires") >= 0)) {
                            String existingValue = (String) this.sessionCookies.get(cookieName);
                            if (existingValue == null || !existingValue.equals(cookieValue)) {
                                this.sessionCookies.put(cookieName, cookieValue);
                                changed = true;
                            }
                        } else {
                            String existingPersistent = (String) this.persistentCookies.get(cookieName);
                            if (existingPersistent == null || !existingPersistent.equals(cookieValue)) {
                                this.persistentCookies.put(cookieName, cookieValue);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // cookieHeader is rebuilt only when a value changed: persistent cookies first, then
        // session cookies, joined by "; ".
        if (changed) {
            String result = "";
            String persistentCookieStr = joinCookies(this.persistentCookies);
            if (persistentCookieStr != null) {
                result = result + persistentCookieStr;
            }
            String sessionCookieStr = joinCookies(this.sessionCookies);
            if (sessionCookieStr != null && sessionCookieStr.length() > 0) {
                if (result.length() > 0) {
                    result = result + "; ";
                }
                result = result + sessionCookieStr;
            }
            this.cookieHeader = result;
        }
    }
}
