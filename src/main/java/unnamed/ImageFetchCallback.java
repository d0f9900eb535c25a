/*
 * Fetch callback that turns downloaded image bytes into a small thumbnail, stores it in the owning
 * ImageCache, shows it in an ImageView if that view still exists, and writes the raw bytes to file
 * storage. The view is held by a weak reference, so a pending fetch does not keep it alive. The
 * url field is set by the caller and is used for the file key, while the url passed to onResult is
 * the key for the in-memory bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class ImageFetchCallback extends FetchCallback {

    final ImageCache owner;
    private final WeakReference viewRef;
    int slot;
    String url;

    public ImageFetchCallback(ImageCache imagecache, ImageView imageview) {
        super();
        owner = imagecache;
        slot = -1;
        viewRef = new WeakReference(imageview);
    }

    /**
     * Decodes at a power-of-two sample size, halving the bounds while both halves stay at least
     * 70: a 300x300 image goes to 150, then 75, and stops with inSampleSize 4. Returns null on
     * null input or on any exception while decoding.
     */
    private static Bitmap decodeSampled(byte data[]) {
        Bitmap bitmap;
        if (data == null) {
            bitmap = null;
        } else {
            int dstWidth = 70;
            int dstHeight = 70;
            try {
                int inSampleSize = 1;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the image bounds and allocates no pixels.
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int w = options.outWidth;
                int h = options.outHeight;
                do {
                    if (w / 2 < dstWidth || h / 2 < dstHeight)
                        break;
                    w /= 2;
                    h /= 2;
                    inSampleSize *= 2;
                } while (true);
                // A fresh Options object, so inJustDecodeBounds is off for the real decode.
                options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap1 = BitmapFactory
                        .decodeByteArray(data, 0, data.length, options);
                bitmap = bitmap1;
            } catch (Exception e) {
                Log.e("ImageScrollerView", "exception, e: " + e.toString());
                Bitmap bitmap2 = null;
                return bitmap2;
            }
        }
        return bitmap;
    }

    @Override
    public final void onResult(int code, String url, String type, byte data[], Object obj) {
        Bitmap bitmap;
        // Only a 200 status with non-empty data is decoded; any other result changes neither the
        // cache nor the view.
        if (200 == code && data != null && data.length > 0) {
            bitmap = decodeSampled(data);
            if (bitmap != null) {
                Log.i("ImageScrollerView",
                        (new StringBuilder(
                                "------dataFetched------strUrl:")).append(
                                url).toString());
                owner.putBitmap(url, bitmap);
                if (viewRef != null) {
                    ImageView imageview = (ImageView) viewRef.get();
                    if (imageview != null && bitmap != null) {
                        imageview.setImageBitmap(bitmap);
                        imageview.setOnClickListener(owner.clickListener);
                    }
                }
                Log.i("ImageScrollerView",
                        (new StringBuilder("------dataFetched-----url:"))
                                .append(this.url).toString());
                FileStore.save(owner.keyFor(this.url), data);
            }
        }
    }

}
