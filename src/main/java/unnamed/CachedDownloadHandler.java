package unnamed;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import java.io.File;

final class CachedDownloadHandler extends AbstractHttpHandler {

    private CachedDownloadTask owner = null;

    CachedDownloadHandler(CachedDownloadTask owner){
        super();
        this.owner = owner;
    }

    @Override
    protected final void handleResponse(){

        // Stored before any check, so toBundle() reports the status even for failed responses.
        owner.code = getStatusCode();

        if(owner.checkResponse(this)){
            return;
        }

        if(200 != owner.code){//只有返回码为200的情况才下载文件
            owner.setError(-5, "" + owner.code);
            return;
        }

        if (responseBody == null || responseBody.length < 0){
            Log.w("CachedDownloadTask", "Server return empty data");
            responseBody = new byte[0];
        }

        owner.contentLength = responseBody.length;

        // NOTE 整个响应内容保存在内存中，下载太大的对象可能引起内存溢出。
        owner.content = responseBody;

        if (owner.uri != null && owner.uri.length() > 0){
            if (owner.filePath != null && owner.filePath.length() > 0){
                if(!FileStore.write(owner.filePath,responseBody)){
                    Log.e("CachedDownloadTask", "Failed to write file: " + owner.filePath);
                    owner.setError(-100, "Can't write file.");
                }
                
                ContentResolver cr = owner.appContext.getContentResolver();
                String uri = owner.uri;
                if (cr == null || uri == null || uri.length() <= 0) {
                    Log.e("DataHelper", "notifyUriChanged Invalid param. uri=" + uri + ", cr=" + cr);
                    return;
                }

                try {
                    String luri = uri.toLowerCase();
                    Uri lUri = null;
                    if (!luri.startsWith("content://") && !luri.startsWith("file://")) {
                        lUri = Uri.fromFile(new File(uri));
                    } else {
                        lUri = Uri.parse(uri);
                    }

                    if (lUri != null) {
                        cr.notifyChange(lUri, null);
                    }
                } catch (Exception e) {
                    Log.e("DataHelper", "Exception ", e);
                }
            }
            else{
                if(!FileStore.write(owner.appContext.getContentResolver(),Uri.parse(owner.uri),responseBody)){
                    Log.e("CachedDownloadTask", "Failed to write file: " + owner.filePath);
                    owner.setError(-100, "Can't write file.");
                }
            }
        }
    }

}
