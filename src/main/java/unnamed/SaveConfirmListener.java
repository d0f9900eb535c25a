/*
 * Saves the current picture when the confirm dialog is accepted. It chooses the image URL by
 * pageStyle and derives a file name from it. It then writes the bytes read from the activity's
 * cache to external storage or to the cache directory, and toasts the outcome with the path.
 */
package unnamed;

import android.content.DialogInterface;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguPictureActivity;

final class SaveConfirmListener implements DialogInterface.OnClickListener {
    private SaveClickListener listener;
    SaveConfirmListener(SaveClickListener lis){
        listener = lis;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String url = null;
        // Style 0 and any value other than 1 index by curPage; style 1 indexes by itemIndex.
        if(listener.activity.pageStyle == 0) {
            url = listener.activity.categoryItems.get(listener.activity.curPage).imageUrl;
        } else if (listener.activity.pageStyle == 1) {
            url = listener.activity.groupPics.get(listener.activity.itemIndex).imageUrl;
        } else {
            url = listener.activity.searchItems.get(listener.activity.curPage).imageUrl;
        }
 
        // Keeps the text after the last '/', e.g. ".../covers/b.jpg" gives "b.jpg"; a URL with no
        // '/' gives lastIndexOf -1, so the whole URL is kept.
        String filename = url.substring(url.lastIndexOf("/") + 1);
        
        if(filename == null) {
            filename = url;
        }
        
        String base = listener.activity.getCacheDir().getAbsolutePath( );
        // Drops one trailing '/' so the join below adds exactly one separator.
        if(base.endsWith("/")) {
            base = base.substring(0, base.length( ) - 1);
        }
        
        String path;
        
        // A mounted SD card gets the fixed pangu folder; otherwise the app cache directory is
        // used.
        if(AppUtils.isSdcardMounted( )) {
             path = "/sdcard/pangu/" + filename;
        } else {
             path = base + "/" + filename;
        }
        byte[] bytes = MyPanguPictureActivity.readCachedBytes(listener.activity,url);
        String msg = "";
        if(FileStore.saveFile(path, bytes)) {
            msg = MyPanguPictureActivity.getContext(listener.activity).getString(R.string.image_save_success) + " : " + path;
        } else {
            msg = MyPanguPictureActivity.getContext(listener.activity).getString(R.string.image_save_fail) + " : " + path;
        }
        
        // Shows the success or failure message with the path through MessageToast, using duration
        // argument 1.
        MessageToast.show(MyPanguPictureActivity.getContext(listener.activity), msg, 1).show( );
        return;
    }
}
