/*
 * Reads each HttpResponse that NetworkManager passes to processResponse and decides what happens
 * next. NetworkManager first calls setManager, setCacheKey and setRequest, then hands over
 * responses. processResponse clears the previous results and drains the entity into buffer,
 * decompressing it when Content-Encoding mentions gzip. It then forwards Set-Cookie values to the
 * manager. After that it either resends the request through sendRequestEx (for a wap content type
 * or a followed redirect), or copies the bytes into responseBody and calls the subclass's
 * handleResponse. retryCount and redirectCount survive reset, so they bound these resends across
 * the nested calls on one handler; setError also ends in handleResponse, where subclasses read the
 * status, error code and message.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class AbstractHttpHandler {
    private NetworkManager manager = null;
    /**
     * Collects entity bytes during readResponse; it is replaced by a fresh stream in reset and
     * after each delivered body, so a resend never appends to old data.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
    /**
     * Counts consecutive 301/302/303/307 responses; any other status clears it.
     */
    private int redirectCount = 0;
    /**
     * Counts consecutive wap responses; the third in a row ends with error -6 instead of another
     * resend.
     */
    private int retryCount = 0;
    private boolean autoRetry = true;
    /**
     * Set by abort and never cleared here; sendRequestEx checks it before each attempt and after a
     * SocketException.
     */
    private boolean aborted = false;
    private Map params = new HashMap();
    private String method = "GET";
    protected String url = "";
    private byte[] body = null;
    private boolean withPassport = false;
    /**
     * Package-visible so NetworkManager can hand over the request it builds before executing it;
     * abort uses it to cancel the transfer.
     */
    HttpUriRequest request = null;
    private Header[] responseHeaders = null;
    /**
     * Stays -1 when no status line is read.
     */
    private int statusCode = -1;
    private int errorCode = 0;
    private String errorMessage = null;
    protected byte[] responseBody = null;
    private String cacheKey = null;

    private boolean readResponse(HttpResponse httpResponse) {
        if (httpResponse != null) {
            StatusLine statusLine = httpResponse.getStatusLine();
            if (statusLine != null) {
                this.statusCode = statusLine.getStatusCode();
            }
            this.responseHeaders = httpResponse.getAllHeaders();
            InputStream inputStream = null;
            boolean success = false;
            CountingInputStream countingStream = null;
            try {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    // The counter wraps the entity stream before any gzip layer is added, so it
                    // sits directly on the stream the entity returns.
                    countingStream = new CountingInputStream(entity.getContent());
                    inputStream = countingStream;
                    Header contentEncoding = entity.getContentEncoding();
                    // Substring match, so any Content-Encoding value containing gzip selects
                    // decompression.
                    if (contentEncoding != null && contentEncoding.getValue().indexOf("gzip") >= 0) {
                        inputStream = new GZIPInputStream(inputStream);
                    }
                }
                if (inputStream != null) {
                    byte[] readBuffer = new byte[1024];
                    int bytesRead = inputStream.read(readBuffer);
                    while (-1 != bytesRead) {
                        if (readBuffer != null && bytesRead >= 0) {
                            this.buffer.write(readBuffer, 0, bytesRead);
                        } else {
                            Log.e("AbstractHttpHandler", "Invalid param. data" + readBuffer + ", len:" + bytesRead);
                        }
                        bytesRead = inputStream.read(readBuffer);
                    }
                }
                // Also reached when the response has no entity, so an empty body still counts as a
                // successful read.
                success = true;
            } catch (Exception ex) {
                Log.e("AbstractHttpHandler", "Error parse input stream", ex);
                // sneakyThrow throws by itself; the throw keyword only satisfies Java's
                // definite-return rules, and the exception leaves unchecked.
                throw sneakyThrow(ex);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception closeEx) {
                    }
                }
                if (countingStream != null) {
                    long contentLength = countingStream.getCount();
                    // Runs whether or not reading succeeded, as long as an entity stream was
                    // opened.
                    this.manager.onStreamClosed(this.cacheKey, contentLength, this.url);
                }
            }
            return success;
        }
        Log.e("AbstractHttpHandler", "response is null");
        return false;
    }

    /**
     * Clears per-response results but keeps the request settings and the retry and redirect
     * counters, which is what lets those counters span resends.
     */
    private void reset() {
        this.buffer = null;
        this.buffer = new ByteArrayOutputStream();
        this.responseHeaders = null;
        this.statusCode = -1;
        this.errorCode = 0;
        this.errorMessage = null;
        this.responseBody = null;
    }

    /**
     * Case-insensitive linear scan that returns the first matching header's value; null when no
     * headers were read or the name is null or empty.
     */
    public final String getResponseHeader(String targetName) {
        if (this.responseHeaders == null || targetName == null || targetName.length() <= 0) {
            return null;
        }
        for (Header header : this.responseHeaders) {
            if (header != null && targetName.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    protected abstract void handleResponse();

    /**
     * Failures go through the same handleResponse as successes; sendRequestEx uses this when an
     * exception escapes its retry loop.
     */
    public final void setError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMessage = errorMsg;
        this.handleResponse();
    }

    public final void setManager(NetworkManager newManager) {
        this.manager = newManager;
    }

    public final void setRequest(String method, String url, Map params, byte[] body, boolean withPassport, boolean value) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.body = body;
        this.withPassport = withPassport;
    }

    /**
     * Returns false only when readResponse returns false, as for a null response, and
     * sendRequestEx then tries again. Every other path returns true, including the resend paths,
     * where the outcome comes from the nested sendRequestEx call.
     */
    public final boolean processResponse(HttpResponse httpResponse) {
        this.reset();
        if (!this.readResponse(httpResponse)) {
            return false;
        } else {
            // Cookies are collected before any resend, so Set-Cookie values on wap and redirect
            // responses still reach the manager.
            ArrayList cookieList = new ArrayList();
            if (this.responseHeaders != null) {
                for (Header header : this.responseHeaders) {
                    if (header != null && "set-cookie".equalsIgnoreCase(header.getName())) {
                        cookieList.add(header.getValue());
                    }
                }
            }

            if (this.manager != null) {
                this.manager.storeCookies(cookieList);
            }

            if (this.autoRetry) {
                boolean triggered = false;
                if (this.responseHeaders != null) {
                    String contentType = this.getResponseHeader("Content-Type");
                    // For example a Content-Type of text/vnd.wap.wml contains wap and triggers the
                    // retry.
                    if (contentType != null && contentType.indexOf("wap") >= 0) {
                        Log.i("AbstractHttpHandler", "Wap page, retry: " + this.url);
                        ++this.retryCount;
                        // The first two consecutive wap replies make retryCount 1 and 2 and resend
                        // the same URL; the third makes it 3 and ends with error -6.
                        if (this.retryCount > 2) {
                            this.setError(-6, "Wap welcome page.");
                            triggered = true;
                        } else if (this.url != null && this.url.length() > 0 && this.manager != null) {
                            // Cleared before the nested call because the resent response is read
                            // into the same buffer and fields.
                            this.reset();
                            this.manager.sendRequestEx(this.method, this.url, this.params, this.body, this, this.withPassport, this.cacheKey);
                            triggered = true;
                        } else {
                            // When no resend is possible, the counter is cleared and the wap
                            // response falls through to redirect and normal handling.
                            this.retryCount = 0;
                        }
                    } else {
                        this.retryCount = 0;
                    }
                } else {
                    this.retryCount = 0;
                }
                if (triggered) {
                    return true;
                }
            }

            boolean handled = false;
            // Only these four codes are followed here; NoRedirectHandler stops the client from
            // following them itself.
            if (301 == this.statusCode || 302 == this.statusCode || 303 == this.statusCode || 307 == this.statusCode) {
                ++this.redirectCount;
                // On the eleventh consecutive redirect nothing is resent, and the redirect
                // response itself is delivered through handleResponse.
                if (this.redirectCount > 10) {
                    Log.e("AbstractHttpHandler", "Exceed max redirect count");
                } else if (this.responseHeaders != null) {
                    String location = this.getResponseHeader("location");
                    Log.i("AbstractHttpHandler", "Redirect: " + this.statusCode + " - " + location);
                    if (location != null && location.length() > 0 && this.manager != null) {
                        // A 303 turns any method except HEAD into a GET without a body; 301, 302
                        // and 307 keep the method and body.
                        if (303 == this.statusCode && !"HEAD".equalsIgnoreCase(this.method)) {
                            this.method = "GET";
                            this.body = null;
                        }
                        this.reset();
                        // The raw Location value is passed on; sendRequestEx runs it through
                        // StringUtil.buildHttpUrl with the server domain.
                        this.manager.sendRequestEx(this.method, location, this.params, this.body, this, this.withPassport, this.cacheKey);
                        handled = true;
                    }
                }
            } else {
                this.redirectCount = 0;
            }

            if (handled) {
                return true;
            } else {
                // Copied out before the buffer is replaced, so responseBody holds this response's
                // bytes when handleResponse runs.
                this.responseBody = this.buffer.toByteArray();
                try {
                    this.buffer.close();
                } catch (IOException ex) {
                    throw sneakyThrow(ex);
                }
                this.buffer = null;
                this.buffer = new ByteArrayOutputStream();
                this.handleResponse();
                return true;
            }
        }
    }

    /**
     * Cancels any in-flight request and sets the aborted flag that sendRequestEx checks before
     * each attempt.
     */
    public final void abort() {
        if (this.request != null) {
            try {
                this.request.abort();
            } catch (Throwable ex) {
                Log.e("AbstractHttpHandler", "Exception", ex);
            }
            this.request = null;
        }
        this.aborted = true;
    }

    /** @param key Cache key string */
    public final void setCacheKey(String key) {
        this.cacheKey = key;
    }

    public final boolean isAborted() {
        return this.aborted;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
