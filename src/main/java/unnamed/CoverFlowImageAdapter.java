/*
 * Feeds a Gallery with book covers, each with a mirrored, fading reflection underneath. The count
 * is Integer.MAX_VALUE whenever there is at least one HotBook, and getView folds each position
 * back with a modulo, so the gallery can keep scrolling through the same covers. For each cover
 * getView looks for bytes on disk under the cache directory. If none are found it starts a
 * download through imageCache with loadCallback and shows the reflected default picture; otherwise
 * it decodes the file at half size and reflects it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public final class CoverFlowImageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Either 0 or Integer.MAX_VALUE; set by the constructor and setItems.
     */
    private int itemCount;
    private BookImageDownloader imageCache;
    /**
     * Callback built around this adapter and passed to every download started in getView.
     */
    private DownloadCallback loadCallback = new BookSuggestionParser(this);
    private DataFetcher downloader;
    private Bitmap defaultBitmap; 
    /**
     * Time of the last forced garbage collection in milliseconds; starting at 0 makes the first
     * decoded cover trigger one.
     */
    private long lastRefreshTime = 0;
    private ArrayList items;
    
    private int screenWidth;
  
    public CoverFlowImageAdapter(Context ctx,ArrayList arr) {
        this.context = ctx;
        this.screenWidth = AppUtils.getScreenWidth(context, false);
        this.items = arr;
        
        // A non-empty list gives an effectively endless count; getView maps each position back
        // onto the list.
        if ( items != null && items.size() > 0){
            itemCount = Integer.MAX_VALUE;
        } else {
            itemCount = 0;
        }
        // Gets the shared downloader rooted at the cache directory and points it at
        // book_home/detail_icon, the same sub-directory getView reads from.
        imageCache = BookImageDownloader.getInstance( context.getCacheDir( ).toString( ) );
        imageCache.setSubDir("book_home" + File.separator + "detail_icon");
        // The context must be a BasicActivity, or this cast throws ClassCastException.
        downloader = ((BasicActivity)context).getRequestQueue( );
        defaultBitmap = BitmapFactory.decodeResource(context.getResources( ), R.drawable.book_home_default);
    }

    /**
     * 图片倒影
     *
     */
    private static Bitmap createReflectedImage(Bitmap originalImage) {
        // Returns null instead of drawing when there is no source bitmap.
        if ( originalImage == null ){
            Log.e("CoverFlowImageAdapter","------createReflectedImages bitmap null");
            return null;
        }
        // For a 100x200 source, the bottom quarter (rows 150 to 199, 50 rows) is copied upside
        // down by the -1 y scale. The result is 200 + 50 = 250 rows tall, with the original on top
        // and the reflection drawn starting 2 rows below it.
        final int reflectionGap = 2;
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
         
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
 
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
                (height*3/4), width, height/4, matrix, false);
 
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
                (height + height/4), Bitmap.Config.ARGB_8888);
 
        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);
        Paint defaultPaint = new Paint();
        // Fills the gap rows between the image and its reflection with a default Paint.
        canvas.drawRect(0,height, width, height + reflectionGap, defaultPaint);
 
        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
 
        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(0,
                originalImage.getHeight(), 0,
                bitmapWithReflection.getHeight() + reflectionGap,
                0x70ffffff, 0x00ffffff, Shader.TileMode.MIRROR);
        paint.setShader(shader);

        // DST_IN keeps what is already drawn but scales its alpha by the gradient, so the
        // reflection fades toward the bottom.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
                + reflectionGap, paint);
 
        return bitmapWithReflection;
    }
    
    public final void setItems(ArrayList list) {
        this.items = list;
        // Same rule as the constructor: a non-empty list switches to the endless count, and an
        // empty or null list gives 0.
        if ( items != null && items.size() > 0){
            this.itemCount = Integer.MAX_VALUE;
        } else {
            this.itemCount = 0;
        }
        notifyDataSetChanged();
    }
    
    @Override
    public final int getCount() {
        return itemCount;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the raw position rather than a HotBook, since positions run far past the list
        // size.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup groups ) {
        ImageView imgView;
        if (convertView == null) {
            imgView = new ImageView(context);
        } else {
            imgView = (ImageView)convertView;
        }
        
        // Wraps the endless position onto the list, e.g. with 5 books, position 12 shows book 2.
        int realPosition = position%items.size();
        HotBook item = (HotBook)items.get(realPosition);
        String imageUrl = item.coverUrl;
        
        // The file name is the lowercase hex of the URL's hashCode, e.g. a hash of 255 gives "ff".
        // toHexString always yields at least one digit, so the isEmpty check passes and path is
        // set.
        String key = Integer.toHexString(imageUrl.hashCode()).toLowerCase( );
        String cachePath = context.getCacheDir().toString( );
        String path = null;
        if(!TextUtils.isEmpty(key)) {
            StringBuilder sb = new StringBuilder();
            sb.append(cachePath);
    
            if(!cachePath.endsWith(File.separator)) {
                sb.append(File.separator);
            }
    
            sb.append("book_home").append(File.separator)
                    .append("detail_icon").append(File.separator)
                    .append(key);
            path = sb.toString( );
        }
        // A null result is treated as not yet downloaded.
        byte[] imageData = FileStore.readFile( path);
       
        if( imageData == null ){
            if ( imageCache != null ){
                Log.i("CoverFlowImageAdapter","------download hotbook imageUrl:" + imageUrl);
                imageCache.download( downloader,imageUrl, loadCallback);
                // The placeholder is reflected too, so the default cover has the same shape as a
                // real one.
                imgView.setImageBitmap(createReflectedImage(defaultBitmap));
                Log.i("CoverFlowImageAdapter","------imageData null set default");
            }
        } else {
            long current = Calendar.getInstance().getTimeInMillis();
            // Forces a garbage collection and logs free, total and max heap at most once per 20000
            // ms, and only on the path that decodes a file.
            if ( current - lastRefreshTime > 20000 ){
            	System.gc();
            	final Runtime runtime = Runtime.getRuntime ();

            	Log.d("CoverFlowImageAdapter", "-*- " + runtime.freeMemory() + "/" + runtime.totalMemory() + "; " + runtime.maxMemory() + " -*-");
                lastRefreshTime = current;
            }
            BitmapFactory.Options option = new BitmapFactory.Options( );
            // inSampleSize 2 decodes at half width and half height, a quarter of the pixels; a
            // failed decode falls back to the default bitmap.
            option.inSampleSize = 2;
            Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, option );
            imgView.setImageBitmap(createReflectedImage( bm != null ? bm : defaultBitmap ));
        }
        // Each cell is a sixth of the screen wide and screenWidth*209/732 tall, e.g. a 720 px
        // screen gives 120 by 205 after integer division; FIT_XY stretches the reflected bitmap to
        // fill it.
        int itemWidth = screenWidth/6;
        imgView.setLayoutParams(new Gallery.LayoutParams(itemWidth, screenWidth*209/732));
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // setImageBitmap wraps the bitmap in a BitmapDrawable, which is what allows this cast.
        BitmapDrawable drawable = (BitmapDrawable)imgView.getDrawable();  
        if (drawable != null) {
            drawable.setAntiAlias(true);
        }
        return imgView;
    }
}
