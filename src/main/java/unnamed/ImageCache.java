/*
 * Resolves thumbnail bitmaps for image views through three levels: a synchronized map owned by the
 * instance, a static map of soft references shared by all instances, and a file under the cache
 * directory named by keyFor. Each display restarts a 60-second timer whose RefreshRunnable empties
 * both memory levels. A miss at every level falls through to the activity's request queue, with an
 * ImageFetchCallback that carries the URL.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.welrerio.panguso.view.common.BasicActivity;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Thumbnails of the picture scroller: the ten most recent bitmaps in memory, older ones as soft
 * references, then the file cache, then the network. Memory is cleared a minute after the last
 * display.
 */
public final class ImageCache {
	/**
	 * Static, so soft references outlive any single ImageCache, and refresh on any instance clears
	 * them for all.
	 */
	static HashMap softCache = new HashMap(10);

	private BasicActivity activity;
	private Bitmap placeholder;
	View.OnClickListener clickListener;
	private LruBitmapMap hardCache = new LruBitmapMap(this, 5, 0.75F, true);
	private Handler purgeHandler = new Handler();
	private Runnable purger = new RefreshRunnable(this);

	public ImageCache(BasicActivity activity, Bitmap placeholder, View.OnClickListener clickListener) {
		this.activity = activity;
		this.placeholder = placeholder;
		this.clickListener = clickListener;
	}

	/**
	 * The cached picture is shown at once and gets the click listener; otherwise the placeholder is
	 * shown and ImageFetchCallback sets the picture when it arrives.
	 */
	public final void display(String url, ImageView view) {
		// Removing before posting keeps a single pending purge, so memory is cleared only after
		// 60000 ms pass with no display call.
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, 60000L);
		Bitmap bitmap = getBitmap(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			view.setOnClickListener(clickListener);
			return;
		}
		view.setImageBitmap(placeholder);
		ImageFetchCallback callback = new ImageFetchCallback(this, view);
		callback.url = url;
		activity.getRequestQueue().fetchWithFlag(url, callback, view, null, true, false);
	}

	private Bitmap getBitmap(String url) {
		synchronized (hardCache) {
			Bitmap bitmap = (Bitmap) hardCache.get(url);
			if (bitmap != null) {
				return bitmap;
			}
		}
		// A cleared soft reference is removed, so the next lookup for that URL goes straight to
		// the file.
		SoftReference ref = (SoftReference) softCache.get(url);
		if (ref != null) {
			Bitmap bitmap = (Bitmap) ref.get();
			if (bitmap != null) {
				return bitmap;
			}
			softCache.remove(url);
		}
		// A bitmap decoded from the file is put into the hard cache, so the next display of that
		// URL skips the disk.
		byte[] data = FileStore.read(keyFor(url));
		if (data != null && data.length > 0) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				putBitmap(url, bitmap);
				return bitmap;
			}
		}
		return null;
	}

	final void putBitmap(String url, Bitmap bitmap) {
		synchronized (hardCache) {
			hardCache.put(url, bitmap);
		}
	}

	/**
	 * The cache file of a picture: <cache dir>/pic_scroller/<hex hash of the url>.
	 */
	final String keyFor(String url) {
		String path = activity.getCacheDir().toString();
		if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		// The URL "a" has hashCode 97 and maps to the file name "61"; two URLs with the same
		// hashCode share one file.
		return path + "pic_scroller" + File.separator + Integer.toHexString(url.hashCode());
	}

	final void refresh() {
		synchronized (hardCache) {
			hardCache.clear();
		}
		softCache.clear();
	}
}
