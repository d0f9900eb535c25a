/*
 * Runs one HTTP GET or POST through the session's HttpClient on whatever thread calls run(), keeps
 * the response body in memory and hands it to a DataReceiveCallback with the final status code and
 * error message. run() builds the starting URL and calls doRequest. doRequest adds cookie, gzip,
 * device and caller headers and retries failed attempts with a half-second pause. It also calls
 * itself again for 416 responses, wap content types and redirects. Fields such as statusCode,
 * responseHeaders, buffer and the redirect and wap counters carry state across those nested calls.
 * Setters are meant to be called before run(), while cancel() is checked between steps.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.welrerio.panguso.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Do download url and send callback.
 */
@SuppressWarnings("unchecked")
public final class HttpDownloadTask implements Runnable {
    private final static String LOG_TAG = "DownloadTask";
    /**
     * Stays 0 unless setError records a failure; negative codes give the kind of failure, for
     * example -3 network, -5 unexpected status, -100 a throwable caught in run().
     */
    private int errorCode = 0;
    private String errorMessage = "";
    /**
     * Source of the Context, the screen size and density headers, and the interface manager opened
     * in run().
     */
    private BkEnvironment environment;
    private Context context;

    private String url; // Given url
    private int priority = -1; // Does not used

    /**
     * Supplies the HttpClient and stored cookies, receives new cookies and traffic reports, and is
     * asked to recover through runGuarded after a SocketException.
     */
    private HttpDownloader session;
    private HttpClient httpClient = null;

    private String method = "GET";
    private byte[] postBody = null;
    private String contentType = "";
    private String userAgent = "";

    /**
     * Headers of the most recent response; getHeaderValue and getHeaderValues read only this
     * array, and resetForRetry clears it before each nested request.
     */
    private Header[] responseHeaders = null;
    /**
     * Holds 200 until a response arrives; resetForRetry sets it to -1, and so does a failing last
     * attempt.
     */
    private int statusCode = 200;
    /**
     * Passed as the extra header map to every doRequest call, including redirects and re-requests,
     * so these entries replace same-named default headers.
     */
    private Map requestParams = null;

    private String currentUrl = ""; // Current handling url, may not same with url when redirect encountered

    /**
     * Reset to 0 around each execute and then counts body bytes appended to buffer;
     * readResponseBody uses a nonzero count to decide whether to drop a partial buffer.
     */
    private int bytesDownloaded = 0;
    /**
     * Values of 0 or below leave doRequest at 5 attempts; positive values are capped at 5.
     */
    private int maxRetries = -1;

    /* Callback */
    DataReceiveCallback callback = null;

    /* Indicates if the download operation is cancelled */
    private boolean cancelled = false;

    private boolean followRedirects = true;

    /** Memory buffer */
    private ByteArrayOutputStream buffer = null;
    /** The redirect count */
    private int redirectCount = 0;
    /**
     * Counts consecutive responses with a wap content type; a non-wap response resets it to 0, and
     * a third consecutive one ends the task with error -6.
     */
    private int wapRetryCount = 0;
    /** auth times */
    private int authRetryCount = 0;
    /**
     * Only forwarded to session.onNetworkChange together with byte counts; nothing in this class
     * writes to this path.
     */
    private String savePath = null;

    /**
     * Only stores the arguments; a null or empty method keeps the default GET, and any value other
     * than POST (case-insensitive) is sent as GET by doRequest.
     */
    public HttpDownloadTask(BkEnvironment environment, HttpDownloader session, String url, String method,
            byte[] bodyData, Map requestParams, DataReceiveCallback callback) {
        Log.d(LOG_TAG, "New " + url);
        this.environment = environment;
        context = environment.context;
        this.session = session;

        // method, POST or GET
        if (method != null && method.length() > 0) {
            this.method = method;
        }

        this.postBody = bodyData;
        this.requestParams = requestParams;
        this.url = url;
        this.callback = callback;
    }

    private void setError(int code, String msg) {
        this.errorCode = code;
        this.errorMessage = msg;
    }

    /**
     * Do request
     * 
     * @param strURL
     *            URL for connect
     */
    private void doRequest(String strURL, Map headers) throws SocketException {
        // A cancelled task returns before building a request, which also stops nested redirect and
        // re-request chains.
        if (isCancelled()) {
            return;
        }

        // The client is fetched once and reused by every nested call.
        if (httpClient == null) {
            httpClient = session.getHttpClient();
        }

        HttpUriRequest hr = null;

        currentUrl = strURL;

        // Form headers
        Map usrHeader = new HashMap();

        String cookie = session.getCookies();
        if (cookie != null && cookie.length() > 0) {
            usrHeader.put("Cookie", cookie);
        }

        // enable gzip
        AppConfig.getInstance(context);
        // Gzip is always requested; readResponseBody unwraps the body when the entity reports a
        // gzip content encoding.
        usrHeader.put("Accept-Encoding", "gzip");

        usrHeader.put("Accept", "*/*");
        usrHeader.put("X-Device-Res", environment.getScreenWidth() + "x" + environment.getScreenHeight());
        usrHeader.put("X-Device-DensityFactor", Float.toString(environment.getDensity()));

        if (contentType != null && contentType.length() > 0) {
            usrHeader.put("Content-Type", contentType);
        }
        if (userAgent != null && userAgent.length() > 0) {
            usrHeader.put("User-Agent", userAgent);
        }

        // Caller headers are added last, so they replace defaults of the same name such as Accept
        // or Cookie.
        if (headers != null) {
            usrHeader.putAll(headers);
        }

        // Example: maxRetries 3 gives min(5, 3) = 3 attempts, maxRetries 8 gives 5, and the
        // default -1 gives 5.
        int maxRetryCount = 5;
        if (maxRetries > 0) {
            maxRetryCount = Math.min(5, maxRetries);
        }

        String host = AppConfig.getInstance(context).serviceHost;
        // The URL is passed through buildHttpUrl with the configured service host; currentUrl
        // keeps the value from before this step.
        strURL = StringUtil.buildHttpUrl(strURL, host);
        Log.d(LOG_TAG, "requestURL" + strURL + ", headers: " + usrHeader.keySet());

        boolean bPost = ("POST".equalsIgnoreCase(method));
        if (bPost) {
            hr = new HttpPost(strURL);
        } else {
            hr = new HttpGet(strURL);
        }

        Set keys = usrHeader.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (key == null || key.length() <= 0) {
                continue;
            }

            // A POST skips a caller Content-Length header because the request entity supplies the
            // body length itself.
            if (bPost && "Content-Length".equalsIgnoreCase(key)) {
                continue;
            }

            String value = (String) usrHeader.get(key);
            // Headers with a null or empty value are not sent.
            if (value == null || value.length() <= 0) {
                continue;
            }

            hr.setHeader(key, value);
        }

        int retryCount = 0;
        // Each pass is one attempt; a failed attempt falls through to the sleep and increments
        // retryCount, while a handled response returns from inside the body.
        while ((retryCount < maxRetryCount) && (!isCancelled())) {
            try {
                bytesDownloaded = 0;

                // The body entity is set again on every attempt; RawBodyEntity is repeatable, so
                // the same bytes can be resent.
                if (bPost) {
                    HttpPost hp = (HttpPost) hr;
                    byte[] data = postBody;
                    if (hp != null && data != null && data.length > 0) {
                        RawBodyEntity entity = new RawBodyEntity(this, data);
                        hp.setEntity(entity);
                    }
                }

                HttpResponse resp = httpClient.execute(hr);

                if (bPost) {
                    // For POST the session is told about the request once execute returns, with
                    // the current bytesDownloaded count.
                    session.onNetworkChange(savePath, bytesDownloaded, currentUrl);
                }

                bytesDownloaded = 0;

                // A cancelled task does not need the response
                boolean sendResp = false;
                // A null response or a cancellation leaves sendResp false, so the attempt counts
                // as failed and the loop either retries or exits on cancel.
                if (!isCancelled()) {
                    if (resp == null) {
                        // Unknow error happens here, try again
                        Log.e(LOG_TAG, "response is null");
                    } else {
                        // Analysis status
                        StatusLine stl = resp.getStatusLine();
                        if (stl != null) {
                            statusCode = stl.getStatusCode();
                        }

                        responseHeaders = resp.getAllHeaders();
                        sendResp = true;
                    }
                }

                // If we send DataReceiveCallback, finish it
                if (sendResp) {
                    // Handle cookie: Set-Cookie
                    ArrayList cookies = getHeaderValues("set-cookie");
                    // Cookies from every response, including redirects and errors, are stored
                    // before the status is examined.
                    storeCookies(cookies);

                    // Request the url again
                    if (HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE == statusCode) {
                        Log.e(LOG_TAG, "Server return 416, re-request the url without Range. url="
                                + currentUrl);
                        // The 416 response is drained and the same URL is requested again through
                        // a new doRequest call, which gets its own attempt count.
                        consumeResponse(resp);
                        resetForRetry();
                        doRequest(currentUrl, requestParams);
                        return;
                    }

                    // Auth
                    if (HttpStatus.SC_UNAUTHORIZED == statusCode) {
                        // The first 401 goes on to the general status handling below and ends with
                        // error -2; a later 401 in the same task returns at once without setting
                        // an error.
                        authRetryCount++;
                        if (authRetryCount > 1) {
                            Log.e(LOG_TAG, "Exceed auth cnt");
                            consumeResponse(resp);
                            return;
                        }
                    }

                    // A wap page is not the requested content, request again
                    if (responseHeaders != null) {
                        String ct = getHeaderValue("Content-Type");
                        // Any Content-Type containing "wap", in any case, counts as not the
                        // requested content. Example: the first and second such responses
                        // re-request the current URL; the third (count 3 > 2) sets error -6 and
                        // stops.
                        if (ct != null && ct.toLowerCase().indexOf("wap") >= 0) {
                            Log.i(LOG_TAG, "Wap page, retry: " + url);
                            wapRetryCount++;
                            consumeResponse(resp);
                            if (wapRetryCount > 2) {
                                setError(-6, "Content not from Exampleco");
                                return;
                            }
                            resetForRetry();
                            doRequest(currentUrl, requestParams);
                            return;
                        }
                    }
                    wapRetryCount = 0;

                    // do redirect if found
                    if (followRedirects) {
                        // redirectCount is shared across nested calls and reset by any
                        // non-redirect response, so at most 10 redirects in a row are followed;
                        // the 11th ends the task without setting an error.
                        if (AppUtils.isRedirectCode(statusCode)) {
                            redirectCount++;
                            consumeResponse(resp);

                            // Prevent dead redirect
                            if (redirectCount > 10) {
                                Log.e(LOG_TAG, "Exceed max redirect count");
                                return;
                            }

                            // Redirect
                            if (responseHeaders != null) {
                                String loc = getHeaderValue("location");
                                Log.i(LOG_TAG, "Redirect: " + statusCode + " - " + loc);
                                if (loc != null && loc.length() > 0) {
                                    // The Location value is passed through buildHttpUrl with the
                                    // host taken from the URL that returned the redirect, not with
                                    // the configured service host.
                                    host = StringUtil.extractHost(currentUrl);
                                    if (host != null && host.length() > 0) {
                                        loc = StringUtil.buildHttpUrl(loc, host);
                                    }
                                    // A 303 turns the follow-up into a GET without a body; other
                                    // redirect codes keep the current method and body.
                                    if (HttpStatus.SC_SEE_OTHER == statusCode) {
                                        method = "GET";
                                        postBody = null;
                                    }
                                    resetForRetry();
                                    doRequest(loc, requestParams);
                                    return;
                                }
                            }
                        } else {
                            // Reset red direct count
                            redirectCount = 0;
                        }
                    }

                    // Only 200 and 206 bodies, and redirect bodies when redirects are off, are
                    // read into buffer; after reading, the task returns unless cancelled, in which
                    // case the loop condition ends it.
                    if (HttpStatus.SC_OK == statusCode || HttpStatus.SC_PARTIAL_CONTENT == statusCode) {
                        readResponseBody(resp);
                        if (shouldContinue()) {
                            return;
                        }
                    } else if (!followRedirects && AppUtils.isRedirectCode(statusCode)) {
                        readResponseBody(resp);
                        if (shouldContinue()) {
                            return;
                        }
                    } else if (HttpStatus.SC_NOT_MODIFIED == statusCode) {
                        Log.e(LOG_TAG, "Not modified " + statusCode
                                + "==" + currentUrl);
                        // A 304 returns without reading any body, so run() delivers whatever
                        // buffer holds, normally null.
                        if (shouldContinue()) {
                            return;
                        }
                    } else {
                        // Does not known what status it is, give up
                        Log.e(LOG_TAG, "status: " + statusCode);
                        consumeResponse(resp);

                        // Error -2 carries an empty message; every other unexpected status gets -5
                        // with the status code appended to the message.
                        if (HttpStatus.SC_UNAUTHORIZED == statusCode) {
                            setError(-2,
                                    "");
                        } else {
                            setError(-5, context.getString(R.string.error_server_return_error)
                                    + " " + statusCode);
                        }

                        // server techecking tags
                        String sk = "X-Updating";
                        String sv = getHeaderValue(sk);
                        // An X-Updating header equal to "true" replaces the error with -4 and the
                        // maintenance message.
                        if (sv != null && sv.length() > 0 && "true".equalsIgnoreCase(sv)) {
                            Log.e(LOG_TAG, "server maintain");
                            setError(-4,
                                    context.getString(R.string.error_server_maintaining));
                        }
                        return;
                    }
                }
            } catch (SocketException syx) {
                Log.e(LOG_TAG, "SocketException ", syx);
                // Before the last attempt the session's runGuarded is called and the loop tries
                // again; on the last attempt the exception propagates to run(), which records
                // error -100.
                if (retryCount + 1 < maxRetryCount) {
                    session.runGuarded();
                } else {
                    throw syx;
                }
            } catch (Exception ee) {
                Log.e(LOG_TAG, "request. url:" + strURL + ", hr: " + hr, ee);
                // Other exceptions, including the FileNotFoundException that readResponseBody
                // throws when appending fails, end the task only on the last attempt: statusCode
                // becomes -1 and the error is -7 for that exception, -3 otherwise.
                if (retryCount + 1 >= maxRetryCount) {
                    statusCode = -1;
                    if (ee instanceof FileNotFoundException) {
                        setError(-7,
                                environment.context.getString(R.string.error_file_write_failed) + ":" + ee.getMessage());
                    } else {
                        setError(-3,
                                environment.context.getString(R.string.error_network_failed) + ":" + ee.getMessage());
                    }
                    return;
                }
            }

            // Sleep time, give some time for other thread
            try {
                // 500 ms pause between attempts.
                Thread.sleep(500);
            } catch (Exception eee) {
            }

            // Next
            retryCount++;
        }// End for loop
    }

    /**
     * request cookies set by server
     */
    private void storeCookies(ArrayList cookies) {
        if (cookies == null || cookies.size() <= 0) {
            return;
        }

        Iterator cit = cookies.iterator();
        while (cit.hasNext()) {
            String cval = (String) cit.next();

            Log.d(LOG_TAG, "Set-Cookie received");

            String key = "";
            String val = "";
            if (cval == null || cval.length() <= 0) {
                continue;
            }

            // Example: "sid=abc; Path=/" is cut at the first ";" to "sid=abc", then split at the
            // first "=" into key "sid" and value "abc" and passed to session.setHeader; "=abc",
            // "sid=" and text without "=" are skipped.
            int pos = cval.indexOf(";");
            if (pos >= 0) {
                cval = cval.substring(0, pos);
            }
            pos = cval.indexOf("=");
            if (pos > 0) {
                key = cval.substring(0, pos).trim();
                val = cval.substring(pos + 1).trim();
            }
            if (key.length() <= 0 || val.length() <= 0) {
                continue;
            }

            // The passport cookie is not stored
            if ("welrerioPassport".equals(key)) {
                continue;
            }

            session.setHeader(key, val);
        }
    }

    /**
     * read response into the memory buffer
     * 
     * @param resp
     *            HttpResponse
     * @return "true" once the response is handled
     */
    private boolean readResponseBody(HttpResponse resp) throws IOException {
        // Returns true at once for 304, without touching the entity.
        if (HttpStatus.SC_NOT_MODIFIED == statusCode) {
            Log.d(LOG_TAG, "Not MODIFY! " + url);
            return true;
        }

        // Get the data from page
        CountingInputStream cis = null;
        InputStream is = null;
        boolean bOK = true;

        boolean bPost = ("POST".equalsIgnoreCase(method));

        try {

            HttpEntity entity = resp.getEntity();
            if (entity != null) {
                is = entity.getContent();
                // The counter wraps the raw entity stream before any gzip decoder, so its count is
                // the bytes received over the network rather than the decoded size.
                cis = new CountingInputStream(is);
                is = cis;

                Header ce = entity.getContentEncoding();
                if (ce != null && ce.getValue().indexOf("gzip") >= 0) {
                    is = new GZIPInputStream(is);
                }
            }

            bytesDownloaded = 0;
            StringUtil.parseIntOr(getHeaderValue("Content-Length"), -1);
            System.currentTimeMillis();

            // Read
            if (is != null) {
                byte[] inBuffer = new byte[8192];
                int read = is.read(inBuffer);
                // A cancel between reads stops the loop; the finally block then drops the partial
                // buffer.
                while (-1 != read && !isCancelled()) {
                    try {
                        if (inBuffer == null || read < 0) {
                            Log.e(LOG_TAG, "Invalid data. data=" + inBuffer + ", len=" + read);
                        } else {
                            // buffer is created on the first chunk only, so an empty body leaves
                            // it null and run() passes null data to the callback.
                            if (buffer == null) {
                                buffer = new ByteArrayOutputStream();
                            }
                            buffer.write(inBuffer, 0, read);
                            bytesDownloaded += read;
                        }
                    } catch (Exception ex) {
                        Log.e(LOG_TAG, "Failed to write data: " + ex.getClass().getName() + ", " + ex.getMessage());
                        // Any failure while appending a chunk is rethrown as FileNotFoundException
                        // so that doRequest reports it as error -7 on the last attempt.
                        throw new FileNotFoundException(ex.getMessage());
                    }

                    read = is.read(inBuffer);
                }
            }

            Log.d(LOG_TAG, "End got url bytes: " + bytesDownloaded + ", " + url);

        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error parse input stream", ex);
            bOK = false;
            throw ex;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception exp) {
                }
            }
            // Closing a ByteArrayOutputStream keeps its bytes, so run() can still call toByteArray
            // afterwards.
            if (buffer != null) {
                try {
                    buffer.flush();
                    buffer.close();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception");
                }
            }

            // drop incomplete data
            if (!bOK || isCancelled()) {
                // After a failed or cancelled read that appended bytes, buffer is set to null so
                // run() delivers no partial data.
                if (bytesDownloaded > 0) {
                    Log.i(LOG_TAG, "Delete unfinished file. bOK: " + bOK
                            + ", cancel: " + isCancelled());
                    try {
                        if (buffer != null) {
                            buffer.close();
                        }
                    } catch (Exception ex) {
                        Log.e(LOG_TAG, "exception ", ex);
                    } finally {
                        buffer = null;
                    }
                }
            }

            if (cis != null) {
                // The network byte count is reported to the session even when the read failed.
                long cc = cis.getCount();
                session.onNetworkChange(savePath, cc, currentUrl);
            }

        }
        return bOK;
    }

    /**
     * Header names match case-insensitively and the first matching value wins; null when there are
     * no headers, the key is empty or nothing matches.
     */
    private String getHeaderValue(String key) {
        if (responseHeaders == null || key == null || key.length() <= 0) {
            return null;
        }

        for (int i = 0; i < responseHeaders.length; i++) {
            if (responseHeaders[i] == null) {
                continue;
            }

            if (key.equalsIgnoreCase(responseHeaders[i].getName())) {
                return responseHeaders[i].getValue();
            }
        }
        return null;
    }

    /**
     * Collects every value of a repeated header, such as several Set-Cookie lines, in response
     * order; never returns null.
     */
    private ArrayList getHeaderValues(String key) {
        ArrayList vals = new ArrayList();

        if (responseHeaders == null || key == null || key.length() <= 0) {
            return vals;
        }

        for (int i = 0; i < responseHeaders.length; i++) {
            if (responseHeaders[i] == null) {
                continue;
            }

            if (key.equalsIgnoreCase(responseHeaders[i].getName())) {
                vals.add(responseHeaders[i].getValue());
            }
        }
        return vals;
    }

    /**
     * Clears per-response state before a nested doRequest so bytes or headers from a drained
     * response do not carry over; the redirect, wap and auth counters are kept.
     */
    private void resetForRetry() {
        if (buffer != null) {
            try {
                buffer.close();
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Excepion closing file", ex);
            }
        }

        buffer = null;
        responseHeaders = null;
        statusCode = -1;
        bytesDownloaded = 0;
    }

    /**
     * Drains the entity so the client connection can be released; failures are only logged.
     */
    private void consumeResponse(HttpResponse resp) {
        HttpEntity entity = resp.getEntity();
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Exception consuming response", ex);
            }
        }
    }

    private boolean shouldContinue() {
        return !isCancelled();
    }

    /**
     * Get running priority
     * 
     * @return priority
     */
    public final int getPriority() {
        return this.priority;
    }

    /**
     * Set running priority
     * 
     * @return void
     */
    public final void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Extra data attached to this task; it is ignored
     * 
     * @param extra
     *            extra object
     * @return void
     */
    public final void setExtra(Object extra) {
    }

    /**
     * Set content
     * 
     * @param ct
     *            content
     * @return void
     */
    public final void setContentType(String ct) {
        this.contentType = ct;
    }

    /**
     * Whether should send callback even when the file is aborted; it is
     * ignored
     * 
     * @param silent
     *            "true" will be silent, "false" will send callback when file
     *            aborted
     * @return void
     */
    public final void setSilent(boolean silent) {
    }

    /**
     * Cancel downloading transaction
     * 
     * @return void
     */
    public final synchronized void cancel() {
        Log.d(LOG_TAG, "cancel " + url);
        // Only sets the flag; a request already blocked in execute or a read goes on until the
        // next isCancelled check.
        cancelled = true;
    }

    /**
     * Set max retry times. Value <= 0 will be not effect
     * 
     * @param maxRetries
     *            max retry value
     * @return void
     */
    public final void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Set user agent
     * 
     * @param agent
     *            user agent value
     * @return void
     */
    public final void setUserAgent(String agent) {
        userAgent = agent;
    }

    /**
     * Set flag indicate whether to follow redirects. Default is true
     * 
     * @param follow
     *            use redirects
     * @return void
     */
    public final void setFollowRedirects(boolean follow) {
        followRedirects = follow;
    }

    /**
     * set save path on file system
     * 
     * @param filePath
     */
    public final void setSavePath(String filePath) {
        savePath = filePath;
    }

    /**
     * Check if the download task is cancelled
     * 
     * @return "true" if download is cancelled
     */
    public final synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Get error code
     * 
     * @return Integer value indicates the error code
     */
    public final int getErrorCode() {
        return errorCode;
    }

    /**
     * Get error message
     * 
     * @return String value indicates the error code
     */
    public final String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Get the HTTP status code of the last response
     * 
     * @return status code
     */
    public final int getStatusCode() {
        return statusCode;
    }

    // ////////////////////////////////////////////////////////////
    // Implements Runnable
    // ////////////////////////////////////////////////////////////
    /**
     * Override method in Runnable
     * 
     */
    @Override
    public final void run() {
        // A task cancelled before starting returns without calling the callback.
        if (isCancelled()) {
            return;
        }

        currentUrl = StringUtil.buildHttpUrl(url, AppConfig.getInstance(context).serviceHost);

        environment.markActive();
        if (!isCancelled()) {
            try {
                // The interface manager is opened before the first request; any throwable from it
                // or from doRequest, such as a SocketException on the last attempt, becomes error
                // -100 with its message.
                environment.ifcManager.open();

                // Start doing the download
                doRequest(currentUrl, requestParams);
            } catch (Throwable tx) {
                // Should not throws
                Log.e(LOG_TAG, "Exception, url=" + url, tx);
                setError(-100, tx.getMessage());
            }
            Log.d(LOG_TAG, "End " + statusCode + "->" + url);
            // The callback fires on both success and failure, with null data when nothing was
            // buffered and the error message rather than the code; a cancelled task never calls
            // it.
            if (callback != null && !isCancelled()) {
                byte[] data = null;
                if (buffer != null) {
                    data = buffer.toByteArray();
                }
                callback.onData(this, url, data, statusCode, errorMessage);
            }
        }
    }
}
