/*
 * Loads grid icons for the web home view through three tiers: an in-memory map, files in the
 * web_home cache folder, and a network fetch. display tries memory, then disk; on a miss it shows
 * the home view's default bitmap and queues a fetch with this loader as callback and the ImageView
 * as data. onResult decodes the bytes onto that ImageView, stores them in memory and on disk, and
 * asks the grid adapter to redraw. Both tiers use cachePath, so the memory key and the file name
 * agree.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.WeakHashMap;

public final class WebHomeImageLoader extends FetchCallback {

	private MainContentViewWebHome          homeView;
	/**
	 * Keys are cache paths; being weak, an entry can disappear once its key string is no longer
	 * referenced, and display then falls back to disk.
	 */
	private WeakHashMap bitmapCache = new WeakHashMap();
	private WebHomeGridAdapter adapter;

	/**
	 * Without an adapter, fetched icons are set on their view but no grid redraw is requested.
	 */
	public WebHomeImageLoader(MainContentViewWebHome homeView) {
		this.homeView = homeView;
	}
	
	public WebHomeImageLoader(MainContentViewWebHome homeView2,
			WebHomeGridAdapter adapter) {
		this.homeView = homeView2;
		this.adapter = adapter;
	}
	
	private Bitmap loadBitmapFromDisk(String url) {
		Bitmap bitmap = null;
		
		String cachePath = cachePath(url);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(cachePath);
			bitmap = BitmapFactory.decodeStream(fis);
			// decodeStream yields null for undecodable data, and that null is stored too; display
			// treats it as a miss.
			bitmapCache.put(cachePath, bitmap);
		} catch (FileNotFoundException e) {
			// A missing file counts as not cached, which makes display start a network fetch.
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	// Cache file path under the "web_home" cache folder, named by the URL hash.
	private String cachePath(String url) {
		// Same naming as the advertisement adapter's cache, e.g. hashCode 255 gives "ff", but
		// under the web_home folder.
		final String cacheName = Integer.toHexString(url.hashCode()).toLowerCase();
		String cacheDir = homeView.activity.getCacheDir().toString();
		if (!TextUtils.isEmpty(cacheName))
		{
			if (!cacheDir.endsWith(File.separator)) {
				cacheDir += File.separator;
			}
			return (cacheDir + ("web_home" + File.separator + cacheName));
		}
		return null;
	}
	
	@Override public final void onResult(int statusCode, String url, String headers, byte[] bytes, Object data) {
		// Only an HTTP 200 with a non-empty body is handled; otherwise the default bitmap stays.
		if (HttpURLConnection.HTTP_OK == statusCode) {
			if(bytes != null && bytes.length > 0) {
				final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				Bitmap bitmap = BitmapFactory.decodeStream(bais);
				final ImageView iconView = (ImageView) data;
				if(bitmap != null){
					iconView.setImageBitmap(bitmap);
					if (adapter != null) {
						// The redraw runs getView again, whose display call now finds the bitmap
						// in memory.
						adapter.notifyDataSetChanged();
					}
				}
				// Bytes are written even if decoding failed, so a later disk load returns null and
				// triggers another fetch.
				String cachePath = cachePath(url);
				bitmapCache.put(cachePath, bitmap);
				FileStore.writeFile(cachePath, bytes);
				try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public final void display(String url, final ImageView imageView) {
		if(TextUtils.isEmpty(url)){
			imageView.setImageBitmap(homeView.defaultBitmap);
		}else{
			Bitmap bitmap = null;
			String cachePath = cachePath(url);
			bitmap = (Bitmap) bitmapCache.get(cachePath);
			if(bitmap == null){
				bitmap = loadBitmapFromDisk(url);
				if (bitmap == null) {
					imageView.setImageBitmap(homeView.defaultBitmap);
					// The ImageView goes along as the data object that onResult casts back to set
					// the icon.
					homeView.requestQueue.fetchWithFlag(url, this, imageView, null, true, false);
					return;
				}
			}
			imageView.setImageBitmap(bitmap);
		}
	}
}
