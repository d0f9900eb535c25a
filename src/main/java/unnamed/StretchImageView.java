/*
 * Image view for one ImageStretchView entry that loads its picture when it is constructed. It
 * reads the file cache first; on a miss it shows the placeholder and fetches the path in the
 * background. Both paths scale the image to the stretch view's target size and compose it with the
 * label, which StretchDataCallback reads through getLabel when the fetch returns.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.welrerio.panguso.customview.ImageStretchView;

public final class StretchImageView extends ImageView {

    private String tag;

    public StretchImageView(ImageStretchView imagestretchview, Context context, String path,
                            String s1) {
        super(context);
        // The label is stored first, so it is ready for the composed bitmap on either path.
        tag = s1;


        String strFileName;
        byte data[];
        DataFetcher fetcher;

        Bitmap bitmap = null;
        strFileName = ImageStretchView.cacheFileName(imagestretchview, path);
        data = FileStore.load(strFileName);
        if (data != null && data.length > 0)
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // A missing, empty or undecodable cache file falls through to the fetch.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap = AppUtils.scaleBitmap(bitmap, imagestretchview.targetWidth, imagestretchview.targetHeight);
            Bitmap rbit = imagestretchview.composeBitmap(bitmap, s1);
            setImageBitmap(rbit);
        } else {
            // Show the placeholder and load the image in the background
            StretchDataCallback callback = ImageStretchView.fetchCallback(imagestretchview);
            setImageBitmap(callback.view.defaultBitmap);
            fetcher = callback.decoder;
            // Passes this view as the extra object, so the callback can set the result on it.
            fetcher.fetchWithFlag(path, callback, this, null, true, false);
        }

    }

    public final String getLabel() {
        return tag;
    }

    @Override
    public final void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap may change the view's size, so a layout is requested after each set.
        requestLayout();
    }
}
