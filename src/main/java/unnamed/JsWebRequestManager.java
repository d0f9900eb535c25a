/*
 * Handles two things. Static helpers cache the web-home category and website lists as raw XML
 * under cache/web_home, naming the files by hex hashCodes, and parse them into CategoryItem and
 * HomeEntry lists. The instance issues HTTP requests for page script through host.history and runs
 * results as "javascript:" URLs in host.webView. pendingRequests keeps the issued ids so they can
 * be cancelled. While paused is set, pendingJs buffers script calls. onPageStarted pauses, cancels
 * every request and drops queued scripts; onPageFinished unpauses and runs the queue in order.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class JsWebRequestManager {

    /**
     * Supplies the request history used to send and cancel requests, and the web view used to run
     * scripts.
     */
    public IfcEnv host;
    /**
     * Ids of requests issued by sendRequest and not yet cancelled; guarded by this manager's lock.
     */
    public Set pendingRequests;
    /**
     * While true, executeJs queues scripts instead of running them.
     */
    public boolean paused;
    /**
     * Scripts held back during page load, in arrival order.
     */
    public List pendingJs;

    /**
     * Leaves host and all collections null.
     */
    public JsWebRequestManager() {}

    public JsWebRequestManager(IfcEnv env) {
        pendingRequests = new HashSet();
        // Starts paused, so no script runs before the first onPageFinished.
        paused = true;
        pendingJs = new LinkedList();
        host = env;
    }

    /**
     * Returns cache/web_home with no trailing separator; callers add one.
     */
    private static String getHomeDir(Context pCon) {
        String cache = pCon.getCacheDir().toString();
        if (!cache.endsWith(File.separator)) {
            cache += File.separator;
        }
        cache += "web_home";
        return cache;
    }
    
    /**
     * For example, "catonelist" maps to web_home/ followed by the hex of its hashCode. An empty or
     * null name gives null.
     */
    public static String getCachePath(Context pCon, String pFileName) {
        String path = null;
        if ((pFileName != null) && (pFileName.length() > 0)) {
            String sub = Integer.toHexString((pFileName.hashCode())).toLowerCase();
            String home = getHomeDir(pCon);
            if (!home.endsWith(File.separator)) {
                home += File.separator;
            }
            path = home + sub;
        }
        return path;
    }
    
    /**
     * Both ids must be non-empty, otherwise null. When the read yields null, parseWebsites returns
     * null.
     */
    public static ArrayList readWebsites(Context pCon, String pParentCatalogId, String pType) {
        ArrayList ret = null;
        if ((pCon != null) && 
            (pParentCatalogId != null) && (pParentCatalogId.length() > 0) &&
            (pType != null) && (pType.length() > 0)) {
            byte[] res = FileStore.readFile(getWebsiteCachePath(pCon, pParentCatalogId, pType));
            ret = parseWebsites(res);
        }
        return ret;
    }
    
    /**
     * A category is kept only when both its id and its name are non-empty. Its type falls back to
     * 0 when not numeric. An exception is logged, and the categories parsed before it are
     * returned.
     */
    public static ArrayList parseCategories(byte[] res) {
        ArrayList ret = null;
        if (res != null) {
            try {
                XmlParser x = new XmlParser();
                x.setInput(new ByteArrayInputStream(res), null);
                x.next();
                // 2: start tag
                while (2 == x.next()) {
                    if ("status".equals(x.getName())) {
                        String val = x.nextText();
                        Log.d("PanguWebHome", "status=" + val);
                    } else if ("msg".equals(x.getName())) {
                        String val = x.nextText();
                        Log.d("PanguWebHome", "msg=" + val);
                    } else if ("categorylist".equals(x.getName())) {
                        while (2 == x.next()) {
                            if ("category".equals(x.getName())) {
                                CategoryItem item = new CategoryItem();
                                while (2 == x.next()) {
                                    String prop = x.getName();
                                    String val = x.nextText();
                                    if ((prop != null) && (prop.length() > 0)) {
                                        if ("name".equals(prop)) {
                                            item.name = val;
                                        }
                                        else if ("id".equals(prop)) {
                                            item.id = val;
                                        }
                                        else if ("type".equals(prop)) {                            	
                                        	item.type = StringUtil.parseIntOr(val, 0);
                                        }
                                        else if ("iconurl".equals(prop)) {
                                            // skip
                                        }
                                        else {
                                            Log.e("PanguWebHome", " Unsupported value: " + prop + "=" + val);
                                        }
                                    }
                                }
                                if ((item.id != null) && (item.id.length() > 0) &&
                                    (item.name != null) && (item.name.length() > 0)) {
                                    if (ret == null) {
                                        ret = new ArrayList(5);
                                    }
                                    ret.add(item);
                                }
                            } else {
                                x.skip();
                            }
                        }
                    } else {
                        x.skip();
                    }
                }
            }
            catch (Exception e) {
                Log.e("PanguWebHome", "[parseXml]", e);
            }
        }
        
        return ret;
    }
    
    /**
     * Stored as a decimal string under group pangu_web_home, key cat_list_ts.
     */
    public static void saveCategoryTimestamp(ContentResolver pCr, long ts) {
        if (pCr != null) {
            PanguPrefs.putPrefString(pCr, "pangu_web_home", "cat_list_ts", Long.toString(ts));
        }
    }

    /**
     * Deleting web_home first discards every cached website list along with the old categories, so
     * those lists must be fetched again.
     */
    public static void saveCategories(Context pCon, byte[] pBuf) {
        if ((pBuf != null) && (pCon != null)) {
            
            // clear web_home dir.
            String path = getHomeDir(pCon);
            AppUtils.deleteDir(path); 
            
            path = getCachePath(pCon, "catonelist");
            
            FileStore.writeFile(path, pBuf);
        }
    }
    
    public static void saveWebsites(Context pCon, byte[] pBuf, String pParentCatalogId, String pType) {
        if ((pBuf != null) && (pCon != null) &&
            (pParentCatalogId != null) && (pParentCatalogId.length() > 0) &&
            (pType != null) && (pType.length() > 0)) {
            // Overwrites the earlier list for the same catalog and type pair.
            String path = getWebsiteCachePath(pCon, pParentCatalogId, pType);
            FileStore.writeFile(path, pBuf);
        }
    }

    /**
     * Builds web_home/<hex(parentId)>_fdr/<hex(type)>, so every type under one parent catalog
     * shares a folder. Returns null if either id is empty.
     */
    private static String getWebsiteCachePath(Context pCon, String pParentCatalogId, String pType) {
        String path = null;
        if ((pParentCatalogId != null) && (pParentCatalogId.length() > 0) &&
            (pType != null) && (pType.length() > 0)) {
            String home = getHomeDir(pCon);
            if (!home.endsWith(File.separator)) {
                home += File.separator;
            }
            String sub1 = Integer.toHexString((pParentCatalogId.hashCode())).toLowerCase() + "_fdr";
            String sub2 = Integer.toHexString((pType.hashCode())).toLowerCase();
            path = home + sub1 + File.separator + sub2;
        }
        return path;
    }

    /**
     * Entries without a title are dropped. The result stays sorted by ascending position, and null
     * is returned when none remain.
     */
    public static ArrayList parseWebsites(byte[] res) {
        ArrayList ret = null;
        if (res != null) {
            try {
                XmlParser x = new XmlParser();
                x.setInput(new ByteArrayInputStream(res), null);
                x.next();
                // 2: start tag
                while (2 == x.next()) {
                    if ("status".equals(x.getName())) {
                        String val = x.nextText();
                        Log.d("PanguWebHome", "status=" + val);
                    } else if ("msg".equals(x.getName())) {
                        String val = x.nextText();
                        Log.d("PanguWebHome", "msg=" + val);
                    } else if ("websitelist".equals(x.getName())) {
                        while (2 == x.next()) {
                            if ("WebSiteVO".equals(x.getName())) {
                                HomeEntry item = new HomeEntry();
                                while (2 == x.next()) {
                                    String prop = x.getName();
                                    String val = x.nextText();
                                    if ((prop != null) && (prop.length() > 0)) {
                                        if ("weburl".equals(prop)) {
                                            item.url = val;
                                        }
                                        else if ("webname".equals(prop)) {
                                            item.title = val;
                                        } else if (("district".equals(prop))) {
                                            // District values are skipped without logging.
                                            continue;
                                        }
                                        else if ("wapurl".equals(prop)) {
                                            item.link = val;
                                        }
                                        else if ("telphone".equals(prop)) {
                                            item.phones = val;
                                        }
                                        else if ("position".equals(prop)) {
                                        	item.position = StringUtil.parseIntOr(val, 0);
                                        }
                                        else if ("number400".equals(prop)) {
                                            item.extraPhones = val;
                                        }
                                        else if ("address".equals(prop)) {
                                            item.address = val;
                                        }
                                        else if ("iconurl".equals(prop)) {
                                            item.iconUrl = val;
                                        }
                                        else {
                                            Log.e("PanguWebHome", " Unsupported value: " + prop + "=" + val);
                                        }
                                    }
                                }
                                if ((item.title != null) && (item.title.length() > 0)) {
                                    Log.d("PanguWebHome", "item: " + item.title + ", url:" + item.url);
                                    if (ret == null) {
                                        ret = new ArrayList(5);
                                    }
                                    
                                    // keep the list sorted by position
                                    int i, sz;
                                    sz = ret.size();
                                    for (i = 0; i < sz; i++) {
                                        HomeEntry old = (HomeEntry)ret.get(i);
                                        if (old.position > item.position) {
                                            break;
                                        }
                                    }
                                    ret.add(i, item);
                                }
                            } else {
                                x.skip();
                            }
                        }
                    } else {
                        x.skip();
                    }
                }
            }
            catch (Exception e) {
                Log.e("PanguWebHome", "[parseXml]", e);
            }
        }
        
        return ret;
    }

    /**
     * Returns the task id as a string, or "-1" when the request was not issued or an exception was
     * caught. For instance, a POST with a null body throws inside the try and returns "-1".
     * pDataType overrides the response encoding, and pCallback is passed on with the request.
     */
    public String sendRequest(String pType, String pUrl, String pCookie, String pContentType, String pPostBody, String pDataType, String pCallback) {
        int taskId = -1;
        WebRequestCallback wrcb = new WebRequestCallback(this);
        if ((pDataType != null) && (pDataType.length() > 0)) {
            wrcb.encoding = pDataType;
        }
        String type = "application/x-www-form-urlencoded; charset=utf-8";
        if ((pContentType != null) && (pContentType.length() > 0)) {
            type = pContentType;
        }
        
        try {
            if ("POST".equalsIgnoreCase(pType)) {
                // The body is always sent as UTF-8, even if pContentType names another charset.
                byte[] content = pPostBody.getBytes("UTF-8");
                taskId = host.history.postRequest(pUrl, pCookie, type, content, wrcb, pCallback, "", false);
            } else {
                taskId = host.history.fetchInternal(pUrl, pCookie, wrcb, pCallback, "", false, false, false, new HashMap(), true);   
            }
        } catch (Exception e) {
            Log.e("JSWebRequestMgr", "Exception", e);
        }
        // Only real ids are tracked, so cancelAll and cancelRequest see only requests that exist.
        if (taskId >= 0) {
            wrcb.requestId = taskId;
            synchronized (JsWebRequestManager.this) {      
                pendingRequests.add((Integer)taskId);
            }
        }
        // Kicked even when the request failed to queue.
        host.history.kick();
        return Integer.toString(taskId);
    }
    
    /**
     * Cancels each tracked id in host.history, then forgets them all.
     */
    public synchronized void cancelAll() {
        Log.d("JSWebRequestMgr", "cancelAll");
     
        for (Iterator it = pendingRequests.iterator(); it.hasNext();) {
            Integer taskId = (Integer)it.next();
            host.history.cancel(taskId.intValue());
        }
        pendingRequests.clear();
    }
    
    /**
     * Only strings starting with "javascript:" are accepted. The paused check runs under the lock,
     * but the script is loaded outside it.
     */
    public void executeJs(String pCb) {
        if ((pCb != null) && (pCb.length() > 0) && pCb.startsWith("javascript:")) {
            synchronized (JsWebRequestManager.this) {
                if (paused) {
                    Log.d("JSWebRequestMgr", "add call:" + pCb);
                    pendingJs.add(pCb);
                    return;
                }
            }
            Log.d("JSWebRequestMgr", "call js:" + pCb);
            host.webView.loadUrl(pCb);
        } else {
            Log.e("JSWebRequestMgr", "Invalid param. cb=" + pCb);
        }
    }

    /**
     * Returns false for an id that is not tracked, such as one already cancelled or one that
     * failed to issue.
     */
    public synchronized boolean cancelRequest(int pRequestId) {
        boolean ret = false;
        Log.d("JSWebRequestMgr", "cancel " + pRequestId);
        Integer tid = new Integer(pRequestId);
        if (pendingRequests.contains(tid)) {
            pendingRequests.remove(tid);
            host.history.cancel(pRequestId);
            ret = true;
        }
        return ret;
    }

    /**
     * Clearing pendingJs drops scripts that were meant for the previous page.
     */
    public synchronized void onPageStarted() {
        Log.d("JSWebRequestMgr", "onPageStarted");
        paused = true;
        cancelAll();
        pendingJs.clear();
    }
    
    /**
     * flushPendingCalls runs while this lock is held, so no other thread changes pendingJs while
     * it is emptied.
     */
    public synchronized void onPageFinished() {
        Log.d("JSWebRequestMgr", "onPageFinished");
        paused = false;
        flushPendingCalls();
    }
    
    /**
     * Not synchronized itself; its only caller here is onPageFinished, which holds the lock.
     */
    public void flushPendingCalls() {
        for (Iterator it = pendingJs.iterator(); it.hasNext();) {
            String cb = (String)it.next();
            Log.d("JSWebRequestMgr", "call js:" + cb);
            host.webView.loadUrl(cb);
        }
        pendingJs.clear();
    }
}
