/*
 * Builds signed network requests, holds them until a slot is free, hands them to BkServiceHelper
 * and routes each answer back to FetchCallback objects. Callers add records through fetch,
 * fetchWithParams, fetchWithFlag or postRequest. The records wait in queuedTasks until kickQueue
 * starts them through startDownloadTask or startUpload, which move them into outgoingTasks under
 * the service id. An answer enters at onResponse, which takes the record out of outgoingTasks. For
 * a GET, dispatchResult then answers every record listed under the same URL in pendingTasks. The
 * maps and the id counter are shared by all these methods.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Queues GET (type 1) and POST (type 2) requests for the BkServiceHelper. GETs for the same final
 * URL are merged so that one download answers every caller. Callers get back a local id from
 * nextTaskId, not the service task id.
 */
public final class DataFetcher {
    /**
     * Used only to open the TranscodeServer preferences that supply the headers and the token for
     * every request.
     */
    Context context = null;

    /**
     * Runs the tasks. Every start and every cancel goes through it.
     */
    private BkServiceHelper downloader = null;
    /**
     * Keyed by the service task id that sendTask returns. It holds only tasks that started and
     * have not yet answered or been cancelled.
     */
    private Map outgoingTasks = null;
    /**
     * Keyed by the final URL. Each value lists every GET record waiting on that URL; the first
     * entry is the one that was queued.
     */
    private Map pendingTasks = null;
    /**
     * Local id counter shared by GETs and POSTs. It starts at 0 and only grows, and cancelAll does
     * not reset it.
     */
    private int nextTaskId = 0;
    /**
     * Records waiting for a free slot; kickQueue takes them from the end of the list.
     */
    private List queuedTasks = null;

    // 分发回调
    private BkTaskCallback listener = new TokenRefreshCallback(this);
    /**
     * Message 0 is sent to this handler after every answer in onResponse, and when cancel hands a
     * URL's download to the next waiting record.
     */
    private Handler handler = new RefreshHandler(this);

    /**
     * The three collections are created here, so every other method may assume they are non-null.
     * The context and the downloader are stored as given and are used by the first request.
     */
    public DataFetcher(Context context, BkServiceHelper downloader) {
        this.outgoingTasks = new HashMap();
        this.pendingTasks = new HashMap();
        this.queuedTasks = new ArrayList();
        this.context = context;
        this.downloader = downloader;
    }

    /**
     * Plain signed GET. It gets a fresh header map and no path. Because isCanceled is false it
     * runs as mt_download, and because isDone is true it is sent with always_recheck true.
     */
    public final int fetch(String url, FetchCallback callback, Object tag, String flowTag, boolean kick) {
        return fetchInternal(url, null, callback, tag, flowTag, false, true, kick, new HashMap(), true);
    }
    /**
     * Same as fetch, but the caller's headers map is filled in and sent. A null map is replaced by
     * a fresh one.
     */
    public final int fetchWithParams(String url, FetchCallback callback, Object tag, String flowTag, boolean kick, Map headers) {
        return fetchInternal(url, null, callback, tag, flowTag, false, true, kick, headers, true);
    }
    /**
     * Queues a GET for the URL exactly as given, with no timestamp, Called or Digest parameters.
     * The token request uses it.
     */
    public final int fetchWithFlag(String url, FetchCallback callback, Object tag, String flowTag, boolean kick, boolean needAddToken) {
        // Passes a null mime type and kick true, so the request starts at once when a slot is
        // free.
        return fetchInternal(url, null, callback, tag, null, false, true, true, new HashMap(), false);
    }
    /**
     * In startUpload, filePath travels as user_agent and contentType as content_type.
     */
    public final int postRequest(String url, String filePath, String contentType, byte[] data, FetchCallback callback, Object tag, String flowTag, boolean kick) {
        return enqueuePost(url, filePath, contentType, data, callback, tag, flowTag, kick, null);
    }

    /**
     * POSTs are never merged: each one gets its own queue entry and none is listed in
     * pendingTasks. Returns -1 for a null or empty URL.
     */
    private synchronized int enqueuePost(String url, String filePath, String contentType, byte[] data, FetchCallback callback, Object tag, String flowTag, boolean kick, Map headers) {
        // A rejected URL uses up no id and queues nothing.
        if((url == null) || (url.length() <= 0)) {
            Log.d("DataFetcher", (new StringBuilder()).append("Invalid  url: ").append(url).toString());
            return -1;
        }
        // a fresh header map is always built; the headers argument is not used
        headers = new HashMap();
        // Header values are read from preferences again on every request, so a changed UID, UA or
        // token applies to the next call.
        SharedPreferences sp = context.getSharedPreferences("TranscodeServer", 0);
        String deviceID = sp.getString("DeviceID", "");
        // deviceId is sent Base64-encoded, or as an empty value when none is stored.
        if (deviceID == null || deviceID.equals("")) {
            headers.put("deviceId", "");            
        } else {
            headers.put("deviceId", Base64Codec.encode(deviceID));
        }        
        headers.put("appId", Base64Codec.encode("YOUR_APP_ID"));
        // Missing values are sent as empty strings; the header is not left out.
        headers.put("UID", sp.getString("UID", ""));
        headers.put("User-Agent", sp.getString("UA", ""));
        headers.put("phoneNum", sp.getString("phoneNum", ""));

        String token = sp.getString("2.1.10085", "");
        // Order matters here. timestamp and Called are added first. The digest is then taken over
        // the resulting query parameters, keyed by the stored token. Digest is appended last, so
        // it is not part of its own input.
        String strUrl = StringUtil.setUrlParam(url, "timestamp", JsSystemExtension.generateTimestamp());
        strUrl = StringUtil.setUrlParam(strUrl, "Called", JsSystemExtension.generateCallId());
        Log.i("DataFetcher", (new StringBuilder()).append("--post---strUrl: ").append(strUrl).toString());
        String digest = JsSystemExtension.digest(StringUtil.parseQueryParams(strUrl), Base64Codec.decode(token));
        strUrl = StringUtil.setUrlParam(strUrl, "Digest", digest);
        
        RequestRecord ft = new RequestRecord(this);
        // errorCode holds the local id that cancel() matches against.
        ft.errorCode = nextTaskId++;
        // Type 2 makes kickQueue send this record to startUpload.
        ft.type = 2;
        ft.url = strUrl;
        ft.path = filePath;
        ft.method = contentType;
        // method carries the content type; startUpload sends it as content_type.
        ft.data = data;
        ft.callback = callback;
        ft.tag = tag;
        ft.mimeType = flowTag;
        ft.headers = headers;
        // The record is added at the end of the list. kickQueue takes from the end, so the newest
        // queued record starts first.
        queuedTasks.add(ft);
        if (kick) {
            kickQueue();
        }
        return ft.errorCode;
    }

    /**
     * Returns -1 for a null or empty URL. A non-null headers map is filled in place, so the
     * caller's map gains the device, app and user headers.
     */
    public final synchronized int fetchInternal(String url, String path, FetchCallback callback, Object tag,
            String mimeType, boolean isCanceled, boolean isDone, boolean kick, Map headers, boolean urlFlag) {
        if((url == null) || (url.length() <= 0)) {
            Log.d("DataFetcher", (new StringBuilder()).append("Invalid  url: ").append(url).append("").toString());
            return -1;
        }
        // The fallback map is used only when the caller passes null.
        Map headersTemp = new HashMap();
        if (headers == null) {
            headers = headersTemp;
        }
        SharedPreferences sp = context.getSharedPreferences("TranscodeServer", 0);
        String deviceID = sp.getString("DeviceID", "");
        if (deviceID == null || deviceID.equals("")) {
            headers.put("deviceId", "");            
        } else {
            headers.put("deviceId", Base64Codec.encode(deviceID));
        }
        headers.put("appId", Base64Codec.encode("YOUR_APP_ID"));
        headers.put("UID", sp.getString("UID", ""));
        headers.put("User-Agent", sp.getString("UA", ""));
        headers.put("phoneNum", sp.getString("phoneNum", ""));

        String strUrl = "";
        // With urlFlag false the URL is used unchanged and the token is not read.
        if(urlFlag) {
            String token = sp.getString("2.1.10085", "");
            strUrl = StringUtil.setUrlParam(url, "timestamp", JsSystemExtension.generateTimestamp());
            strUrl = StringUtil.setUrlParam(strUrl, "Called", JsSystemExtension.generateCallId());
            Log.i("DataFetcher", (new StringBuilder()).append("--fetch---token: ").append(token != null && token.length() > 0 ? "<set>" : "<empty>").toString());
            Log.i("DataFetcher", (new StringBuilder()).append("--fetch---strUrl: ").append(strUrl).toString());
            String digest = JsSystemExtension.digest(StringUtil.parseQueryParams(strUrl), Base64Codec.decode(token));
            strUrl = StringUtil.setUrlParam(strUrl, "Digest", digest);
        } else {
            strUrl = url;
        }
        RequestRecord ft = new RequestRecord(this);
        // The id is taken before the merge check, so a merged duplicate also gets its own id that
        // cancel can find.
        ft.errorCode = nextTaskId++;
        ft.type = 1;
        ft.url = strUrl;
        ft.path = path;
        ft.callback = callback;
        ft.tag = tag;
        ft.mimeType = mimeType;
        ft.isCanceled = isCanceled;
        ft.isDone = isDone;
        ft.headers = headers;
        // Merging keys on the final URL. When the URL is signed, that includes timestamp, Called
        // and Digest, so only identical signed URLs match. A duplicate is only added to the
        // waiting list, never queued; dispatchResult hands it the first request's result.
        List pendingList = (List) pendingTasks.get(strUrl);
        if (pendingList != null) {
            Log.d("DataFetcher", (new StringBuilder()).append("duplicate download: ").append(strUrl).append("").toString());
            pendingList.add(ft);
            return ft.errorCode;
        }
        // The new record is both the head of its URL's list and the only one of them in the queue.
        // The URL entry is removed later by dispatchResult, by a failed start, or by cancel once
        // the list is empty.
        pendingList = new LinkedList();
        pendingList.add(ft);
        pendingTasks.put(strUrl, pendingList);
        queuedTasks.add(ft);
        if (kick) {
            kickQueue();
        }
        return ft.errorCode;
    }

    /**
     * Public way to start queued records, for callers that queued them with kick false.
     */
    public final void kick() {
        kickQueue();
    }

    /**
     * Looks for the local id in the pending lists, then the queue, then the running tasks. Returns
     * true if the record was still queued or already running. Dropping only a merged duplicate
     * from a pending list returns false. Exceptions are logged and swallowed.
     */
    public final synchronized boolean cancel(int errorCode) {
        Log.e("DataFetcher", (new StringBuilder()).append("cancel: ").append(errorCode).toString());
        // isError becomes true only when a running task is cancelled. The queued case returns true
        // directly.
        boolean isError = false;
        try {
            Iterator itor = pendingTasks.values().iterator();
            do {
               if (!itor.hasNext()) {
                   break;
               }
               List list = (List) itor.next();
               if (list != null && list.size() > 0) {
                   boolean found = false;
                   for (Iterator it = list.iterator(); !found && it.hasNext();) {
                       RequestRecord item = (RequestRecord) it.next();
                       if (item.errorCode == errorCode) {
                           found = true;
                           Log.e("DataFetcher", (new StringBuilder()).append("remove task: ").append(item.url).toString());
                           // Removing inside the iteration is workable only because both loops
                           // break right after it.
                           boolean wasFirst = list.get(0) == item;
                           list.remove(item);
                           if (list.size() <= 0) {
                               // An empty list is dropped so that the next GET for this URL starts
                               // a new download.
                               pendingTasks.remove(item.url);
                           } else if (wasFirst) {
                               // The next waiting record takes over the download for this URL.
                               queuedTasks.add(list.get(0));
                               handler.sendEmptyMessage(0);
                           }
                       }
                       if (found) {
                           break;
                       }
                   }
                   if (found) {
                       break;
                   }
               }
           } while (true);
            // A record removed in the pending pass is still searched for here, because the head of
            // a list stays in the queue until it starts. A match here returns true at once.
            for (int i = queuedTasks.size() - 1; i >= 0; i--) {
                RequestRecord item = (RequestRecord) queuedTasks.get(i);
                if (item.errorCode == errorCode) {
                    Log.e("DataFetcher", (new StringBuilder()).append("Cancel: ").append(item.url).toString());
                    queuedTasks.remove(i);
                    return true;
                }
            }
            // Reached only when the id is not in the queue, so the record has either started or
            // was a merged duplicate.
            Iterator iterator1 = outgoingTasks.values().iterator();
            do {
                if (!iterator1.hasNext()) {
                    break;
                }
                RequestRecord item = (RequestRecord) iterator1.next();
                if (item.errorCode == errorCode) {
                    Log.e("DataFetcher", (new StringBuilder()).append("Cancel outgoing task: ").append(item.url).toString());
                    // The service task is cancelled and its entry removed, so a late answer finds
                    // no record and onResponse returns false.
                    downloader.cancelTask(item.id);
                    outgoingTasks.remove(new Integer(item.id));
                    isError = true;
                    break;
                }
            } while (true);
        } catch (Exception e) {
            // An exception leaves isError as it was, so a failure before a match returns false.
            Log.e("DataFetcher.cancel", "Exception");
        }
        return isError;
    }

    /**
     * Drops every request. Callbacks of pending and running records are cleared, so a result that
     * still arrives is not delivered. The helper's own pendingTasks is cleared outside the try, so
     * that step runs even if the rest throws.
     */
    public final synchronized void cancelAll() {
        try {
            Iterator iterator = pendingTasks.values().iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                List list = (List) iterator.next();
                for (Iterator it = list.iterator(); it.hasNext(); ) {
                    RequestRecord item = (RequestRecord) it.next();
                    item.callback = null;
                    it.remove();
                }
                iterator.remove();
            } while (true);
            pendingTasks.clear();
            for (int i = queuedTasks.size() - 1; i >= 0; i--) {
                queuedTasks.remove(i);
            }
            queuedTasks.clear();
            iterator = outgoingTasks.values().iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                RequestRecord item = (RequestRecord) iterator.next();
                // Each service task is cancelled before its entry is removed.
                downloader.cancelTask(item.id);
                item.callback = null;
                iterator.remove();
            } while (true);
            outgoingTasks.clear();
        } catch (Exception e) {
            Log.e("DataFetcher.cancelAllTask", "Exception");
        }
        downloader.pendingTasks.clear();
    }

    /**
     * Called with the service task id. Returns false when no running record has that id, e.g.
     * after cancel. GETs fan out through dispatchResult; POSTs answer only their own callback.
     */
    public final boolean onResponse(int obj, int code, String url, String resPath, byte[] resData) {
        boolean handled = false;
        // The remove makes each service id answer at most once. A second answer for the same id
        // finds nothing and returns false.
        RequestRecord ft = (RequestRecord) outgoingTasks.remove(new Integer(obj));
        if (ft == null) {
            return handled;
        }
        handled = true;
        // Message 0 goes to the handler before any callback runs.
        handler.sendEmptyMessage(0);
        // For a GET no callback is called here. dispatchResult answers ft together with its merged
        // duplicates.
        if (1 == ft.type) {
            dispatchResult(code, ft, resPath, resData);
        } else if (ft.callback != null) {
            ft.callback.onResult(code, url, resPath, resData, ft.tag);
        }
        return handled;
    }

    /**
     * Free slots are counted against 16 outgoing tasks; with 12 outgoing, max starts at 4. Records
     * are taken newest first. A record whose start fails is not re-queued and gets no callback.
     */
    protected final synchronized void kickQueue() {
        int max = 16 - outgoingTasks.size();
        if (max <= 0 || queuedTasks.size() <= 0) {
            return;
        }
        // max is computed again at the top of each pass. A failed start adds nothing to
        // outgoingTasks, so the slot count stays the same and the loop goes on to the next record.
        while (max > 0) {
            max = 16 - outgoingTasks.size();
            if (queuedTasks.size() <= 0) {
                break;
            }
            RequestRecord ft = (RequestRecord) queuedTasks.remove(queuedTasks.size() - 1);
            // A null entry is skipped and starts nothing.
            if (ft == null) {
                continue;
            }
            Log.d("DataFetcher", (new StringBuilder()).append("kick: ").append(ft.type).append(", ").append(ft.url).toString());
            if (1 == ft.type) {
                startDownloadTask(ft);
            } else if (2 == ft.type) {
                startUpload(ft);
            } else {
                Log.e("DataFetcher", (new StringBuilder()).append("Invalid task: ").append(ft.type).append(", ").append(ft.url).toString());
            }
        }
    }

    /**
     * Returns the service task id, or a negative value when nothing started. Only a started task
     * is stored in outgoingTasks, under that id.
     */
    private synchronized int startDownloadTask(RequestRecord ft) {
        int errorCode;
        if (ft == null) {
            Log.e("DataFetcher", "ft is null");
            errorCode = -1;
        } else {
            String url = ft.url;
            String mimeType = ft.mimeType;
            boolean isCanceled = ft.isCanceled;
            if (url == null || url.length() <= 0) {
                Log.e("DataFetcher", (new StringBuilder()).append("Invalid  url: ").append(url).toString());
                errorCode = -1;
            } else {
                // isCanceled selects the cached download action, which sends no headers; otherwise
                // mt_download is used with headers. In both cases path is sent as user_agent and
                // isDone as always_recheck.
                if (isCanceled) {
                    // The Bundle capacity is only a sizing hint, so more values than that still
                    // fit.
                    BkServiceHelper service = downloader;
                    String path = ft.path;
                    BkTaskCallback callback = listener;
                    boolean isDone = ft.isDone;
                    Bundle parameters = new Bundle(4);
                    parameters.putString("__obj", "network");
                    parameters.putString("__action", "cached_download");
                    parameters.putString("url", url);
                    parameters.putString("user_agent", path);
                    parameters.putString("uri", "");
                    parameters.putString("flowtag", mimeType);
                    parameters.putBoolean("always_recheck", isDone);
                    errorCode = service.sendTask(parameters, callback);
                } else {
                    BkServiceHelper service = downloader;
                    String path = ft.path;
                    BkTaskCallback callback = listener;
                    boolean isDone = ft.isDone;
                    Map headers = ft.headers;
                    Bundle parameters = new Bundle(7);
                    parameters.putString("__obj", "network");
                    parameters.putString("__action", "mt_download");
                    parameters.putString("url", url);
                    parameters.putString("user_agent", path);
                    if (headers != null) {
                        // Headers travel as a single string built by StringUtil.toCookieString.
                        parameters.putString("param_header", StringUtil.toCookieString("", headers));
                    }
                    parameters.putString("uri", "");
                    parameters.putBoolean("do_progress_call", false);
                    parameters.putString("flowtag", mimeType);
                    parameters.putBoolean("always_recheck", isDone);
                    errorCode = service.sendTask(parameters, callback);
                }
                if (errorCode < 0) {
                    Log.e("DataFetcher", (new StringBuilder()).append("Failed to start task. ").append(errorCode).toString());
                    pendingTasks.remove(url);
                } else {
                    // ft.id is set only on success. cancel and cancelAll use it to cancel the
                    // service task.
                    ft.id = errorCode;
                    // The int key autoboxes to an Integer equal to the new Integer(id) used for
                    // lookups in cancel and onResponse.
                    outgoingTasks.put(ft.id, ft);
                }
            }
        }
        return errorCode;
    }

    /**
     * Same contract as startDownloadTask, for a POST of data with ft.method as the content type.
     */
    private synchronized int startUpload(RequestRecord ft) {
        int errorCode;
        if (ft == null) {
            Log.e("DataFetcher", "ft is null");
            errorCode = -1;
        } else {
            String url = ft.url;
            String mimeType = ft.mimeType;
            if (url == null || url.length() <= 0) {
                Log.e("DataFetcher", (new StringBuilder()).append("Invalid  url: ").append(url).toString());
                errorCode = -1;
            } else {
                BkServiceHelper service = downloader;
                String path = ft.path;
                String method = ft.method;
                byte[] data = ft.data;
                Map headers = ft.headers;
                BkTaskCallback callback = listener;
                Bundle parameters = new Bundle(7);
                parameters.putString("__obj", "network");
                parameters.putString("__action", "mt_upload");
                // The method is always post. The caller's type travels separately as content_type.
                parameters.putString("method", "post");
                parameters.putString("url", url);
                parameters.putString("user_agent", path);
                parameters.putString("content_type", method);
                parameters.putByteArray("data", data);
                if (headers != null) {
                    parameters.putString("param_header", StringUtil.toCookieString("", headers));
                }
                parameters.putString("flowtag", mimeType);
                parameters.putBoolean("do_progress_call", false);
                errorCode = service.sendTask(parameters, callback);
                // A failed upload touches no pending list, because POSTs are never entered there.
                if (errorCode < 0) {
                    Log.e("DataFetcher", (new StringBuilder()).append("Failed to start task. ").append(errorCode).toString());
                } else {
                    ft.id = errorCode;
                    outgoingTasks.put(errorCode, ft);
                }
            }
        }
        return errorCode;
    }

    /**
     * Removing the URL entry first means a new GET for that URL starts a fresh download. Every
     * record in the list, ft included, is answered once with its own url and tag. When no list
     * exists, only ft's callback runs.
     */
    private synchronized void dispatchResult(int code, RequestRecord ft, String resPath, byte[] resData) {
        if (ft == null) {
            Log.e("DataFetcher", "ft is null");
            return;
        }
        String url = ft.url;
        // Example: with records 5 and 6 merged under one URL, the answer for 5 removes the list
        // [5, 6] and calls both callbacks with the same code, path and data.
        List list = (List) pendingTasks.remove(url);
        if (list == null || list.size() <= 0) {
            // Reached when the URL has no list, for example after cancelAll emptied pendingTasks.
            // A callback that cancelAll cleared is skipped by the null check.
            if (ft.callback != null) {
                ft.callback.onResult(code, url, resPath, resData, ft.tag);
            }
            return;
        }
        RequestRecord item;
        // Every entry's url equals url, because the list is keyed by it. Each record keeps its own
        // tag.
        for (Iterator it = list.iterator(); it.hasNext();) {
            item = (RequestRecord) it.next();
            if (item.callback != null) {
                item.callback.onResult(code, item.url, resPath, resData, item.tag);
            }
        }
    }
}
