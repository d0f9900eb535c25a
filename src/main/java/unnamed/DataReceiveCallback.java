/*
 * Single-method callback taking the sending HttpDownloadTask, request text, byte buffer, size and
 * path.
 */
package unnamed;

public interface DataReceiveCallback {
    void onData(HttpDownloadTask sender, String requestText, byte[] data, int size, String path);
}
