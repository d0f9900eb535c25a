/*
 * Decodes fetched images for content rows and draws them into the summary view named in the
 * request tag. SubListAdapter creates one instance, checks bitmapCache first and starts a fetch
 * with this object as callback when no bitmap is at hand. Each successful reply is kept twice: in
 * memory, under the same key form the adapter reads, and on disk at the activity's cache path for
 * the url.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrerio.panguso.customview.SubjectContentTextView;
import com.welrerio.panguso.view.MyPanguSubListActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.WeakHashMap;

/**
 * Shared image callback for content rows. It receives fetched images and fills in the summary view
 * passed in the tag, with that row's text and size.
 */
public final class ImageLoadCallback extends FetchCallback {
    final MyPanguSubListActivity activity;

    int textSize;

    /**
     * Keys are the lowercase hex of the url's hash code, e.g. a hash of -1 gives "ffffffff". Weak
     * keys let the garbage collector drop entries, so a miss here is normal and the adapter falls
     * back to loadPageBitmap.
     */
    WeakHashMap bitmapCache;
    DataFetcher fetcher;

    private SubListAdapter adapter;

    public ImageLoadCallback(MyPanguSubListActivity activity,
            SubListAdapter adapter) {
        bitmapCache = new WeakHashMap();
        this.activity = activity;
        this.adapter = adapter;
        fetcher = activity.getRequestQueue();
    }

    @Override
    public final void onResult(int httpCode, String url, String info, byte[] data,
            Object tag) {
        if (200 == httpCode && data != null && data.length > 0) {
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
                    data);
            Bitmap b = BitmapFactory.decodeStream(byteInputStream);
            // The tag holds the summary view, its text and size, as getChildView passed them.
            Object[] row = (Object[]) tag;
            SubjectContentTextView summary = (SubjectContentTextView) row[0];
            if (null != b) {
                b = AppUtils.scaleBitmap(b, 100, 70);
                summary.setContent(b, activity.contentWidth, (String) row[1],
                        activity.textColor, (Integer) row[2],
                        MyPanguSubListActivity.getRequestCanceler(activity));
                adapter.notifyDataSetChanged();
            }
            String cachePath = MyPanguSubListActivity.getCachePathFor(activity, url);
            bitmapCache.put(Integer.toHexString(url.hashCode()).toLowerCase(), b);
            FileStore.write(cachePath, data);
            try {
                byteInputStream.close();
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
            }
        }
    }
}
