package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class CachedDownloadTask extends AbstractTask {

    private String   method        = "GET";
    private String   url           = "";
    private Map      headers       = new HashMap(5);
    private byte[]   body          = null;
    String           uri           = "";
    String           filePath      = "";

    /**
     * 响应内容。
     */
    byte[]  content = null;

    /**
     * 返回代码
     */
    int code        = -1;

    /**
     * 已接收的内容长度
     */
    int contentLength = 0;
    
    /**
     * One handler per task, so cancel() can abort the request that this task is running.
     */
    private AbstractHttpHandler responseHandler = new CachedDownloadHandler(this);

    public CachedDownloadTask(Context ctx, TaskFinishCallback callback, String method, String url, Map headers, byte[] body, String file){
        super(ctx, callback);
        
        if (method != null && method.length() > 0) this.method = method; 
        this.url = url;
        this.body = body;

        if (headers != null) this.headers.putAll(headers);

        if (file != null && file.length() > 0){
            uri = file;
            String luri = file.toLowerCase();
            if (luri.startsWith("content://")){

            }
            else if (luri.startsWith("file://")){
                this.filePath = Uri.parse(file).getPath();
            }
            else{
                this.filePath = file;
            }
        }
    }

    @Override
    public final void work() {
        client.sendRequestEx(method, url, headers, body, responseHandler, 
                false, null);
    }

    @Override
    public final Bundle toBundle(){
        Bundle bundle = super.toBundle();
        // When a target was given, the caller gets only its uri and not the bytes, even though
        // content is filled as well.
        if (uri != null && uri.length() > 0){
            bundle.putString("uri", uri);
        }
        else if (content != null){
            bundle.putByteArray("content_bytes", content);
        }
        else{
            Log.d("CachedDownloadTask", "m_baRspData is null");
        }
        bundle.putInt("code", code);
        return bundle;
    }

    @Override
    public final synchronized void cancel() {
        super.cancel();
        responseHandler.abort();
    }

    @Override
    public final void onFinish(){
        super.onFinish();
        
        // A normal, uncancelled finish keeps the saved file.
        if (!isCancelled() && getErrorCode() == 0){
            return;
        }

        // contentLength is set only after a 200 response, so nothing is deleted when no data
        // arrived; an empty 200 body also leaves it at 0.
        if (contentLength > 0){
            Log.i("CachedDownloadTask", "Delete unfinished data. isCancel: " + isCancelled() + ", err: " + getErrorCode());
            try{
                // 下载任务意外终止，删除文件
                if (uri != null && uri.length() > 0){
                    if (filePath != null && filePath.length() > 0){
                        final File file = new File(filePath);
                        if (file.exists()) file.delete();
                        Log.d("CachedDownloadTask", "delete: " + filePath);
                    }
                    else{
                        final ContentResolver cr = appContext.getContentResolver();
                        final Uri lUri = Uri.parse(uri);
                        Log.d("CachedDownloadTask", "delete: " + uri);
                        cr.delete(lUri, null, null);
                    }
                }
            }
            catch(Exception ex){
                Log.e("CachedDownloadTask", "exception ", ex);
            }
        }
    }
}
