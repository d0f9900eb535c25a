/*
 * Turns a finished HttpDownloadTask into a Bundle tagged as a network mt_download message and
 * hands it to the downloader's ifcBridge, together with the request id given at construction.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

final class DownloadTaskCallback implements DataReceiveCallback {
    private HttpDownloader client;
    private int requestId;

    DownloadTaskCallback(HttpDownloader downloader, int i) {
        this.client = downloader;
        this.requestId = i;
    }

    /**
     * A null task is logged and dropped, and any exception while building or dispatching is logged
     * rather than thrown. The taskid entry carries task.getPriority(), and content_bytes is left
     * out when no data arrived.
     */
    @Override
    public final void onData(HttpDownloadTask task, String str, byte[] bArr, int code, String msg) {
        try {
            if (task == null) {
                Log.e(HttpDownloader.TAG, "Invalid param: r1=null");
                return;
            }
            Bundle bundle = new Bundle(8);
            bundle.putInt("taskid", task.getPriority());
            bundle.putString("__obj", "network");
            bundle.putString("__action", "mt_download");
            bundle.putString("url", str);
            if (bArr != null) {
                bundle.putByteArray("content_bytes", bArr);
            }
            bundle.putInt("code", task.getStatusCode());
            bundle.putInt("errcode", task.getErrorCode());
            bundle.putString("errmsg", task.getErrorMessage());
            this.client.config.ifcBridge.handle(bundle, this.requestId);
        } catch (Exception ex) {
            Log.e(HttpDownloader.TAG, "Exception", ex);
        }
    }
}
