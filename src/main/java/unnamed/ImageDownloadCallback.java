/*
 * Receives the hashed key of an image download and whether its bytes were written.
 */
package unnamed;

public interface ImageDownloadCallback {
    void onDownloadResult(String key, boolean success);
}
