/*
 * Holds one DataFetcher request: url, method, path, body, mime type, headers, callback and tag,
 * with cancel and done flags.
 */
package unnamed;

import java.util.Map;

final class RequestRecord
{
    byte data[];
    public int errorCode;
    public int id;
    int type;
    String url;
    String method;
    String path;
    String mimeType;
    Map headers;
    public FetchCallback callback;
    public Object tag;
    boolean isCanceled;
    boolean isDone;

    RequestRecord(DataFetcher fetcher)
    {
        // errorCode and id start at -1 and type at 1. Every reference field starts null and both
        // flags start false.
        errorCode = -1;
        id = -1;
        type = 1;
        url = null;
        method = null;
        path = null;
        data = null;
        mimeType = null;
        headers = null;
        callback = null;
        tag = null;
        isCanceled = false;
        isDone = false;
    }
}
