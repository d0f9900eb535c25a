/*
 * Loads news list thumbnails from a WeakHashMap in memory, files under cacheDir/new_home_content,
 * and network fetches on the activity's request queue, with this object as the fetch callback.
 * Unlike the book loader, the memory cache is keyed by the full file path from buildCachePath, and
 * the file holds the raw downloaded bytes instead of a re-encoded image. onResult sets the scaled
 * bitmap on the ImageView passed as the fetch's extra object and then redraws the adapter.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.WeakHashMap;

public final class NewsImageLoader extends FetchCallback {
    private MainContentViewNewsHome activity;
    DataFetcher requests;
    WeakHashMap cache;
    private NewsHomeListAdapter adapter;
    Bitmap placeholder;

    public NewsImageLoader(MainContentViewNewsHome main,
            NewsHomeListAdapter listAdapter) {
        super();
        activity = main;
        requests = activity.activity.getRequestQueue();
        
        cache = new WeakHashMap();
        adapter = listAdapter;
        // The placeholder is scaled once, with the same 120 and 100 arguments used for downloads,
        // so both fill a row alike.
        placeholder = AppUtils
                .scaleBitmap(main.placeholder, 120, 100);
    }

    /**
     * Builds cacheDir/new_home_content/<lowercase hex of hashCode>; a URL whose hashCode is 255
     * maps to the file name "ff". The same string also serves as the memory cache key.
     */
    String buildCachePath(String s) {
        String s1 = Integer.toHexString(s.hashCode()).toLowerCase();
        Object obj = activity.activity.getCacheDir().toString();
        if (!((String) (obj)).endsWith(File.separator))
            obj = (new StringBuilder()).append(((String) (obj)))
                    .append(File.separator).toString();
        if (!TextUtils.isEmpty(s1))
            s1 = (new StringBuilder())
                    .append(((String) (obj)))
                    .append("new_home_content")
                    .append(File.separator).append(s1).toString();
        else
            s1 = null;
        return s1;
    }

    /**
     * Returns null when the file does not exist. Otherwise the decoded bitmap is cached under the
     * file path and returned; a failed decode puts null under that path. Files hold the raw
     * download, so bitmaps read here are not scaled to 120 by 100.
     */
    final Bitmap loadFromDisk(String s) {
        Bitmap bitmap;
        String s1 = buildCachePath(s);
        FileInputStream fileinputstream = null;
        try {
            fileinputstream = new FileInputStream(s1);
            bitmap = BitmapFactory.decodeStream(fileinputstream);
            cache.put(s1, bitmap);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            if (fileinputstream != null)
                try {
                    fileinputstream.close();
                } catch (IOException ioexception1) {
                    ioexception1.printStackTrace();
                }
        }

        return bitmap;
    }

    @Override
    public final void onResult(int httpStatus, String s, String s1, byte[] abyte0,
            Object obj) {
        if (200 == httpStatus && abyte0 != null && abyte0.length > 0) {
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
                    abyte0);
            Bitmap bitmap = BitmapFactory.decodeStream(bytearrayinputstream);
            // obj is the extra value given with the fetch and must be an ImageView, or this cast
            // throws.
            ImageView imageView = (ImageView) obj;
            if (bitmap != null){
                bitmap = AppUtils.scaleBitmap(bitmap, 120, 100);
                // The row's view is set directly, and the list redraw follows.
                imageView.setImageBitmap(bitmap);
                adapter.notifyDataSetChanged();
            }
            // Memory and disk use the same path key, so loadFromDisk can find this download later.
            // Memory holds the scaled bitmap, while the file keeps the original bytes.
            String s2 = buildCachePath(s);
            
            cache.put(s2, bitmap);
            FileStore.save(s2, abyte0);
            
            try {
                bytearrayinputstream.close();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
    }
}
