/*
 * Downloads images through a DataFetcher and saves each one under the cache root and a shared
 * sub-directory, naming the file by the lowercase hex of the URL's hashCode. download records each
 * new fetch in the static task list under that hex key. A second request for a key that is still
 * running is not fetched again: its callback is queued in waitingCallbacks and the running task id
 * is returned. onResult looks the task up by the same key, saves the bytes on success, notifies
 * the first callback and then every queued one, and finally drops the task.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 图片下载，保存到缓存目录下的子目录。
 */
public final class BookImageDownloader extends FetchCallback {
	
	/** 正在下载的任务 */
	private static ArrayList tasks; 
	/**
	 * Created lazily under lock; every caller shares this one object, and so shares its subDir and
	 * taskId.
	 */
	private static BookImageDownloader instance;
	/** Callbacks of later callers waiting on a download already running, keyed by URL hash. */
	private static final HashMap waitingCallbacks = new HashMap();
	/**
	 * Id of the most recent fetch started; each download that starts a new fetch overwrites it.
	 */
	private int taskId = -1;
	private static final byte[] lock = new byte[0];
	private static String cacheRoot = null;
	private String subDir = "";	

	private BookImageDownloader() {	}

	public static BookImageDownloader getInstance(String cacheFolder) {
		// The first call that passes a non-null folder fixes the cache root; folders passed later
		// are ignored.
		if (cacheRoot == null || cacheRoot.length() < 0) {
			cacheRoot = cacheFolder;	
		}
		
		if (instance == null) {
			synchronized (lock) {
				if (null == instance) {
					instance = new BookImageDownloader();
				}
			}
		}
		return instance;
	}

	/**
	 * Read in onResult at save time, so a change here also moves downloads that are already in
	 * flight.
	 */
	public final void setSubDir(String subDir){
		this.subDir = subDir;
	}

	/**
	 * 下载图片.
	 * @param loader DataFetcher
	 * @param url String
	 * @param callback DownloadCallback
	 * @return int
	 */
	public final int download(DataFetcher loader, String url, DownloadCallback callback) {

		if (tasks == null) {
			tasks = new ArrayList(10);

			Collections.synchronizedList(tasks);
		}

		// Task key: for example, a hashCode of 255 gives "ff". URLs with equal hashCode share one
		// key, and so one task and one cache file.
		String nodePath = Integer.toHexString(url.hashCode()).toLowerCase();
		
		for (int i = 0; i < tasks.size(); i++) {
			PendingTask imageTask = (PendingTask)(tasks.get(i));

			if (imageTask.key.equals(nodePath)) {
				Log.e("BookImageDownloadTask", "------still download nTaskId: "
						+ imageTask.taskId);
				ArrayList waiters = (ArrayList) waitingCallbacks.get(nodePath);
				if (waiters == null) {
					waiters = new ArrayList();
					waitingCallbacks.put(nodePath, waiters);
				}
				waiters.add(callback);
				// This request joins the running task: its callback waits in waitingCallbacks and
				// the existing id is returned.
				return imageTask.taskId;
			}
		}

		// This object is the fetch listener. The caller's callback is passed along with the fetch,
		// and onResult casts its cb argument back to DownloadCallback.
		taskId = loader.fetchWithFlag(url, this, callback,null, true, false);
		Log.e("BookImageDownloadTask", "------new fetch nTaskId: " + taskId);
		
		PendingTask newImageTask = new PendingTask(this, nodePath, url, taskId);
		tasks.add(newImageTask);
		
		return taskId;
	}

	@Override
	public final void onResult(int state, String url, String path, byte[] data, Object cb) {
		String urlPath = Integer.toHexString(url.hashCode()).toLowerCase();

		PendingTask nowTask = null;
		// The whole list is scanned, so the last task with this key wins; a result with no
		// matching task is ignored.
		for (int i = 0; i < tasks.size(); i++) {
			PendingTask imageTask = (PendingTask)(tasks.get(i));

			if (imageTask.key.equals(urlPath)) {
				nowTask = imageTask;
			}
		}
		
		if (nowTask != null) {
			DownloadCallback callback = (DownloadCallback) cb;

			Integer.toHexString(nowTask.url.hashCode()).toLowerCase();
			// Success needs HTTP 200 and at least one byte; the same flag is passed to every
			// queued waiter.
			boolean ok = HttpURLConnection.HTTP_OK == state && null != data && data.length > 0;
			if (ok) {
				String urlHashHex0 = Integer.toHexString(nowTask.url.hashCode()).toLowerCase();
		        String dir = new String(cacheRoot);
		        String path0 = null;
		        if (!TextUtils.isEmpty(urlHashHex0)) {
		            if (!dir.endsWith(File.separator)) {
		                dir += File.separator;
		            }
		            // Path is cacheRoot, then subDir, then a separator and the hash; a re-download
		            // of the same URL overwrites the file.
		            path0 = dir + subDir + File.separator + urlHashHex0;
		        } 
				
				FileStore.writeFile(path0, data);
				Log.e("BookImageDownloadTask", "---2---dataFetched save path: " + path0);

				int nTaskID = nowTask.taskId;
				
				callback.onFinished(true);
			} else {
				int nTaskID = nowTask.taskId;
				callback.onFinished(false);
			}
			
			ArrayList waiters = (ArrayList) waitingCallbacks.remove(urlPath);
			if (waiters != null) {
				for (int j = 0; j < waiters.size(); j++) {
					((DownloadCallback) waiters.get(j)).onFinished(ok);
				}
			}

			// Removed last, so the next download of this URL starts a fresh fetch.
			tasks.remove(nowTask);
		}
	}

}
