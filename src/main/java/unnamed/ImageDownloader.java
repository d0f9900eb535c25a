/*
 * Holds one process-wide instance that merges duplicate image downloads and writes completed
 * images into a cache folder. download builds the fetch URL and keys it by the URL's hash. If a
 * pending task already has that key, download returns its task id. Otherwise it starts a fetch
 * through the given DataFetcher, with itself as the FetchCallback, and records a PendingTask.
 * onResult finds the pending task by hashing the URL it receives, writes the bytes under cacheDir,
 * reports to the ImageDownloadCallback passed along as the extra object, and then drops the task.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class ImageDownloader extends FetchCallback {
    private static String cacheDir = null;
    private static ImageDownloader instance = null;
    /**
     * Created lazily by the first download call and shared by every caller.
     */
    private static ArrayList pendingTasks = null;
    private static final byte[] lock = new byte[0];
    private int currentTaskId = -1;
    /**
     * Reused scratch buffer for building the fetch URL.
     */
    private StringBuffer keyBuilder = new StringBuffer();

    private ImageDownloader() {
    }

    /** @param dir Cache directory path */
    public static ImageDownloader getInstance(String dir) {
        // cacheDir is set only while it is still null, so the first non-null directory passed in
        // wins.
        if (cacheDir == null || cacheDir.length() < 0) {
            cacheDir = dir;
        }
        // Double-checked creation under lock, so racing first calls still produce one instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ImageDownloader();
                }
            }
        }
        return instance;
    }

    public final int download(DataFetcher fetcher, String param1, String param2, ImageDownloadCallback callback) {
        if (pendingTasks == null) {
            pendingTasks = new ArrayList(10);
            Collections.synchronizedList(pendingTasks);
        }

        String url;
        // With a prefix, the fetch URL becomes param1 followed by &url= and the URL-encoded
        // param2; without one it is param2 unchanged.
        if (param1 == null) {
            url = param2;
        } else {
            keyBuilder.delete(0, keyBuilder.length());
            keyBuilder.append(param1);
            keyBuilder.append("&url=");
            keyBuilder.append(StringUtil.urlEncode(param2));
            url = keyBuilder.toString();
        }

        // The key is the lowercase hex of String.hashCode of the full fetch URL, so two URLs with
        // equal hashes share one task.
        String key = Integer.toHexString(url.hashCode()).toLowerCase();

        int i;
        for (i = 0; i < pendingTasks.size(); i++) {
            PendingTask task = (PendingTask) pendingTasks.get(i);
            if (task.key.equals(key)) {
                Log.e("MyDownloadImageTask", "------still download nTaskId: " + task.taskId);
                return task.taskId;
            }
        }

        // The callback rides along as the extra argument and comes back to onResult.
        this.currentTaskId = fetcher.fetchWithFlag(url, this, callback, null, true, false);
        Log.e("MyDownloadImageTask", "------new fetch nTaskId: " + this.currentTaskId);
        PendingTask newTask = new PendingTask(this, key, param2, this.currentTaskId);
        pendingTasks.add(newTask);
        return this.currentTaskId;
    }

    /** @param data Response data */
    @Override
    public final void onResult(int taskId, String taskUrl, String param2, byte[] data, Object extra) {
        // Matches by hashing the URL the fetcher reports, so it finds a task only when that string
        // equals the URL download built; if several tasks match, the last one wins.
        String urlHex = Integer.toHexString(taskUrl.hashCode()).toLowerCase();
        PendingTask matchedTask = null;

        for (int i = 0; i < pendingTasks.size(); i++) {
            PendingTask task = (PendingTask) pendingTasks.get(i);
            if (task.key.equals(urlHex)) {
                matchedTask = task;
            }
        }

        if (matchedTask != null) {
            ImageDownloadCallback callback = (ImageDownloadCallback) extra;
            String url = matchedTask.url;
            // The key reported to the callback hashes the stored param2, not the fetch URL.
            String urlKey = Integer.toHexString(url.hashCode()).toLowerCase();
            // Success needs a first argument of 200 and non-empty data; anything else reports
            // false and writes nothing.
            if (200 == taskId && data != null && data.length > 0) {
                String filePath = Integer.toHexString(url.hashCode()).toLowerCase();
                String basePath = new String(cacheDir);
                String targetPath = null;
                if (!TextUtils.isEmpty(filePath)) {
                    if (!basePath.endsWith(File.separator)) {
                        basePath = basePath + File.separator;
                    }
                    basePath = basePath + "pic_home_content";
                    String imageDir = basePath + File.separator + "image_folder";
                    // For example, a cacheDir of /data/c gives
                    // /data/c/pic_home_content/image_folder/ followed by the hex hash of param2.
                    targetPath = imageDir + File.separator + filePath;
                }
                FileStore.write(targetPath, data);
                callback.onDownloadResult(urlKey, true);
            } else {
                callback.onDownloadResult(urlKey, false);
            }
            pendingTasks.remove(matchedTask);
        }
    }
}
