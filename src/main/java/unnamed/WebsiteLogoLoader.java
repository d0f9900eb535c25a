/*
 * Shows website logos on ImageViews from three sources in turn: a weak in-memory map keyed by
 * cache file path, a file under the app cache directory, and a network fetch. The loader is itself
 * the fetch callback: the ImageView travels as callbackArg, and the reply is decoded, shown, put
 * in the map and saved to the cache file.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.welrerio.panguso.view.BookDetailActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.WeakHashMap;

public final class WebsiteLogoLoader extends FetchCallback
{
    private BookDetailActivity activity;
    private DataFetcher requester;
	/**
	 * Keys are path strings built on each lookup, so an entry stays only while its key is strongly
	 * reachable elsewhere; a miss falls back to the file.
	 */
	private WeakHashMap memoryCache = new WeakHashMap();  
	
	public WebsiteLogoLoader(BookDetailActivity activity){
		this.activity = activity;
		this.requester = activity.getRequestQueue();
	}
	
	/**
	 * Returns null when the file is missing or does not decode; the decode result, null included,
	 * is put in the map under the path.
	 */
	private Bitmap decodeCachedBitmap(String url)
    {
        String cachePath = getCachePath(url);
        FileInputStream fin = null;
        try
        {
            fin = new FileInputStream(cachePath);
            Bitmap bitmap = BitmapFactory.decodeStream(fin);
            memoryCache.put(cachePath, bitmap);
        	return bitmap;
        }
        catch(FileNotFoundException e)
        {
            return null;
        }
        finally
        {
            if(null != fin) try
            {
                fin.close();
            }
            catch (IOException e)
            {
            	e.printStackTrace();
            }
        }
    }
	
	private String getCachePath(String url){
    	// The file name is the lowercase hex of String.hashCode, e.g. a hash of 255 gives "ff" and
    	// -1 gives "ffffffff"; URLs with equal hashes share one file.
    	String md5 = Integer.toHexString(url.hashCode()).toLowerCase();
    	String rootPath = activity.getCacheDir().toString();
		if(!TextUtils.isEmpty(md5))
			return (rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator) + "book_home" + File.separator + "website_icon" + File.separator + md5;
		return null;
    }
	
	@Override
	public final void onResult(int http, String requestUrl, String uriHost, byte[] data, Object callbackArg)
	{
		Log.i("BookDetailActivity", "-------dataFetched");
		// callbackArg must be the ImageView passed by showWebsiteLogo. The raw bytes are saved
		// even if they do not decode, and the view keeps its old image in that case.
		if (200 == http && null != data && data.length > 0)
		{
			ByteArrayInputStream inStream = new ByteArrayInputStream(data);
			Bitmap bitmap = BitmapFactory.decodeStream(inStream); 
			ImageView imageView = (ImageView)callbackArg;
			if(bitmap != null)
				imageView.setImageBitmap(bitmap);
			
			// Keyed by requestUrl, which matches the lookup in showWebsiteLogo when the fetcher
			// reports the URL it was given.
			String cachePath = getCachePath(requestUrl);
			memoryCache.put(cachePath, bitmap);
			FileStore.save(cachePath, data);
        	try {
        		inStream.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }
		}
	}
	
	public final void showWebsiteLogo(String url, ImageView imageView)
	{
		Bitmap bitmap = null;
	    bitmap = (Bitmap)memoryCache.get(getCachePath(url));
	    // On a miss in both caches the view is left as it is, and onResult fills it once the fetch
	    // returns.
	    if(bitmap == null){
	    	bitmap = decodeCachedBitmap(url);
	    	if(bitmap == null){
	    		Log.i("BookDetailActivity","-------forceDownload website logo");
    			requester.fetchWithFlag(url, this, imageView, null, true, false);
    			return;
    		}
	    }
		imageView.setImageBitmap(bitmap);
	}
}
