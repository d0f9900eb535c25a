/*
 * Downloads book cover images and caches them in two places. Each cover is stored as a file named
 * by the lowercase hex of the URL's hashCode, and the bitmap is kept in a map under that same hex
 * key. When a fetch succeeds, onResult decodes the body, scales it to 100x139, writes the file,
 * stores the bitmap and refreshes the adapter. loadFromDisk reads that file back and fills the
 * same map.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.welrerio.panguso.view.mainactivity.MainContentViewBookHome;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.WeakHashMap;

public final class BookIconLoader extends FetchCallback {
	private MainContentViewBookHome home;
	private RecommendBookListAdapter adapter;
	DataFetcher diskCache;
	/**
	 * Maps the hex key to a decoded bitmap; both loadFromDisk and onResult fill it with the same
	 * key, so either path can satisfy a later lookup.
	 */
	WeakHashMap memoryCache = new WeakHashMap();
	Bitmap placeholder;

	public BookIconLoader(MainContentViewBookHome home, RecommendBookListAdapter adapter) {
		this.home = home;
		this.diskCache = home.activity.getRequestQueue();
		this.adapter = adapter;
		this.placeholder = home.defaultCover;
	}

	private String cacheFilePath(String key) {
		// For example, a key whose hashCode is 97 gives "61", and a hashCode of -100 gives
		// "ffffff9c".
		String urlKey = Integer.toHexString(key.hashCode()).toLowerCase();

		String base = home.activity.getCacheDir().toString();
		if (!TextUtils.isEmpty(urlKey)) {
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			// Gives cacheDir/book_home/book_icon/<hex>, adding a separator to the cache dir only
			// when it lacks one.
			String path = base + "book_home" + File.separator + "book_icon" + File.separator
					+ urlKey;
			return path;
		} else {
			return null;
		}
	}

	Bitmap loadFromDisk(String url) {
		Bitmap result = null;

		String path = cacheFilePath(url);
		FileInputStream is = null;
		try {
			is = new FileInputStream(path);
			result = BitmapFactory.decodeStream(is);

			// save bitmap to cache
			if (result != null) {
				String urlKey = Integer.toHexString(url.hashCode()).toLowerCase();
				memoryCache.put(urlKey, result);
			}

		} catch (FileNotFoundException e) {
			// A missing file returns null and leaves the map unchanged.
			result = null;

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	@Override
	public final void onResult(int httpCode, String url, String bodyString, byte[] bodyBinary,
			Object customData) {
		// Only an HTTP 200 with a non-empty body is handled; any other result does nothing.
		if (200 == httpCode && bodyBinary != null && bodyBinary.length > 0) {
			ByteArrayInputStream is = new ByteArrayInputStream(bodyBinary);
			Bitmap bitmap = BitmapFactory.decodeStream(is);

			if (null != bitmap) {
				bitmap = AppUtils.scaleBitmap(bitmap, 100, 139);

				// save icon bitmap
				String path = cacheFilePath(url);
				// The file holds the scaled bitmap's bytes, so a later loadFromDisk gets the
				// 100x139 cover.
				FileStore.saveBytes(path, MainContentViewBookHome.bitmapToBytes(home, bitmap));

				// save bitmap to cache
				String urlKey = Integer.toHexString(url.hashCode()).toLowerCase();
				memoryCache.put(urlKey, bitmap);

				// update view
				adapter.notifyDataSetChanged();
			}

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
