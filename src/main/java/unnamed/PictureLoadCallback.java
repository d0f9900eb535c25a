/*
 * Receives finished image downloads. On HTTP 200 with non-empty data it decodes the bytes at
 * quarter width and height into the ImageView passed as the request argument, and asks the gallery
 * adapter to refresh. It also keeps the bitmap in a weak map keyed by the lowercase hex of the
 * url's hash, and has the activity save the raw bytes to that url's cache path.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.welrerio.panguso.view.MyPanguPictureActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.WeakHashMap;

public final class PictureLoadCallback extends FetchCallback {
	private MyPanguPictureActivity activity;
	private WeakHashMap cache;

	private PictureGalleryAdapter adapter;
	
	public PictureLoadCallback(MyPanguPictureActivity activity, PictureGalleryAdapter adapter) {
		this.activity = activity;
		this.activity.getRequestQueue();
		this.cache = new WeakHashMap();
		this.adapter = adapter;
	}
	
	@Override
	public final void onResult(int http, String url, String saveTo, byte[] data, Object arg) {
		// Other status codes and empty data are dropped without a message, so the row keeps its
		// placeholder.
		if (200 == http) {
			if (data != null && data.length > 0) {
				// UI - refresh
				ByteArrayInputStream instream = new ByteArrayInputStream(data);

				// The request argument has to be an ImageView, or this cast throws.
				ImageView imageView = (ImageView)arg;
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				Bitmap image = BitmapFactory.decodeStream(instream, null, options);
				imageView.setImageBitmap(image);
				adapter.notifyDataSetChanged();

				String path = MyPanguPictureActivity.getCachePathFor(activity, url);
				String key = Integer.toHexString(url.hashCode()).toLowerCase();
				cache.put(key, image);
				MyPanguPictureActivity.saveImageAsync(activity, path, data);

				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
