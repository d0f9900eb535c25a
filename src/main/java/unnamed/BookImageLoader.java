/*
 * Loads book cover bitmaps for the search result list from three places in turn: a WeakHashMap in
 * memory keyed by the lowercase hex of the image URL's hashCode, a file under
 * cacheDir/book_home/book_icon, and a network fetch on the activity's request queue with this
 * object as callback. BookListAdapter reads cache and calls loadFromDisk itself, and it queues the
 * fetch when both miss. onResult scales the download, stores JPEG bytes at the file path, caches
 * the bitmap and redraws the adapter, so the next getView finds the cover in memory.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.welrerio.panguso.view.mainactivity.MainContentViewBookSearchResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.WeakHashMap;

public final class BookImageLoader extends FetchCallback {
    private MainContentViewBookSearchResult activity;
    DataFetcher requests;
    /**
     * Keys are held weakly, so an entry can disappear once its key string is no longer referenced.
     * Every reader must handle a miss.
     */
    WeakHashMap cache;
    private BookListAdapter adapter;
    /**
     * Shown by the adapter while a cover is missing from memory and disk.
     */
    Bitmap placeholder;

    public BookImageLoader(MainContentViewBookSearchResult result,
            BookListAdapter listAdapter) {
        super();
        activity = result;
        requests = activity.activity.getRequestQueue();
        cache = new WeakHashMap();
        adapter = listAdapter;
        placeholder = result.defaultCover;
    }

    /**
     * Builds cacheDir/book_home/book_icon/<hex of hashCode>, adding a separator only when the
     * cache dir lacks one; a URL whose hashCode is 255 maps to the file name "ff".
     */
    private String buildCachePath(String s) {
        String s1 = Integer.toHexString(s.hashCode()).toLowerCase();
        Object obj = activity.activity.getCacheDir().toString();
        if (!((String) (obj)).endsWith(File.separator))
            obj = (new StringBuilder()).append(((String) (obj)))
                    .append(File.separator).toString();
        if (!TextUtils.isEmpty(s1))
            s1 = (new StringBuilder()).append(((String) (obj)))
                    .append("book_home").append(File.separator)
                    .append("book_icon").append(File.separator).append(s1)
                    .toString();
        else
            s1 = null;
        return s1;
    }

    /**
     * Returns null when the file does not exist or cannot be decoded. A decoded bitmap is also put
     * in the memory cache under the same key the adapter looks up.
     */
    final Bitmap loadFromDisk(String s) {
        Bitmap bitmap;
        String s1 = buildCachePath(s);
        FileInputStream fileinputstream = null;
        try {
            fileinputstream = new FileInputStream(s1);
            bitmap = BitmapFactory.decodeStream(fileinputstream);
            if (bitmap != null) {
                // s is reused here to hold the hex key rather than the URL.
                s = Integer.toHexString(s.hashCode()).toLowerCase();
                cache.put(s, bitmap);
            }
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            if (fileinputstream != null) {
                try {
                    fileinputstream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Non-200 or empty responses are ignored, leaving the placeholder in place. s must be the URL
     * given to fetchWithFlag, because its hash has to match the key getView looks up.
     */
    @Override
    public final void onResult(int httpStatus, String s, String s1, byte[] abyte0,
            Object obj) {
        if (200 == httpStatus && abyte0 != null && abyte0.length > 0) {
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
                    abyte0);
            Bitmap bitmap = BitmapFactory.decodeStream(bytearrayinputstream);
            if (bitmap != null) {
                // The scaled bitmap, not the original download, is what gets stored on disk and
                // cached, so both places hold the same size.
                bitmap = AppUtils
                        .scaleBitmap(bitmap, 100, 139);
                String filePath = buildCachePath(s);
                FileStore.save(filePath, MainContentViewBookSearchResult.bitmapToJpeg(activity, bitmap));
                String s2 = Integer.toHexString(s.hashCode()).toLowerCase();
                cache.put(s2, bitmap);
                // The ImageView from the fetch is not set here; the whole list is redrawn so
                // getView picks the bitmap up from the cache.
                adapter.notifyDataSetChanged();
            }
            try {
                bytearrayinputstream.close();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
    }
}
