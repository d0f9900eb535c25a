/*
 * Fetch callback for an ImageStretchView. On a 200 result with data, it decodes the bytes, scales
 * them to the view's target size, composes them with the target image's label and shows the
 * result. It then saves the raw bytes to a cache file whose name is built from the view and the
 * url.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrerio.panguso.customview.ImageStretchView;

public final class StretchDataCallback extends FetchCallback {
    final ImageStretchView view;
    DataFetcher decoder;

    public StretchDataCallback(ImageStretchView imagestretchview, DataFetcher datafetcher) {
        super();
        view = imagestretchview;
        decoder = datafetcher;
    }

    @Override
    public final void onResult(int code, String url, String type, byte data[], Object obj) {
        if (200 != code || data == null || data.length <= 0) {
            return;
        }
        Bitmap bitmap2;
        StretchImageView stretchimageview;
        bitmap2 = BitmapFactory.decodeByteArray(data, 0, data.length);
        // obj must be the StretchImageView that started the fetch; the cast runs before the null
        // check on the bitmap.
        stretchimageview = (StretchImageView) obj;
        if (bitmap2 != null) {
            Bitmap bitmap3 = AppUtils.scaleBitmap(bitmap2, view.targetWidth, view.targetHeight);
            Bitmap rbit = view.composeBitmap(bitmap3, stretchimageview.getLabel());
            stretchimageview.setImageBitmap(rbit);
        }
        String strFileName;
        strFileName = ImageStretchView.cacheFileName(view, url);
        // The bytes are saved even when decoding returned null.
        FileStore.save(strFileName, data);
    }

}
