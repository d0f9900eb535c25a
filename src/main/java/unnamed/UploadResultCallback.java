/*
 * Passes an upload result to owner.config.ifcBridge as a Bundle tagged "network" / "mt_upload",
 * together with the request id given at construction.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

final class UploadResultCallback implements DataReceiveCallback {

    private HttpDownloader owner;
    private int requestId;

    UploadResultCallback(HttpDownloader downloader, int requestID) {
        this.owner = downloader;
        this.requestId = requestID;
    }

    /**
     * Puts the task's priority under "taskid" and adds content bytes only when present. A null
     * task is logged and ignored, and any exception while building or handling the bundle is
     * logged rather than thrown.
     */
    @Override
    public final void onData(HttpDownloadTask task, String url, byte[] data, int length, String encoding) {
        try {
            if (null == task){
                Log.e(HttpDownloader.TAG, "Invalid param: r1=" + task);
                return;
            }
            Bundle bundle = new Bundle(8);
            bundle.putInt("taskid", task.getPriority());
            bundle.putString("__obj", "network");
            bundle.putString("__action", "mt_upload");
            bundle.putString("url", url);
            if (null != data) {
                bundle.putByteArray("content_bytes", data);
            }
            bundle.putInt("code", task.getStatusCode());
            bundle.putInt("errcode", task.getErrorCode());
            bundle.putString("errmsg", task.getErrorMessage());
            owner.config.ifcBridge.handle(bundle, requestId);
        } catch (Exception e) {
            Log.e(HttpDownloader.TAG, "Exception", e);
        }
    }
}
