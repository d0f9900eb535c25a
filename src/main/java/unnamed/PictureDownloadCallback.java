/*
 * Reacts to each finished picture download in the viewer activity. A failure is only logged. On
 * success it recomputes the key of the picture now on screen from the page style and index, and
 * redraws that picture when the finished download matches. It then refreshes the adapter for the
 * style, creating it first if needed.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.view.MyPanguPictureActivity;

/**
 * Download callback for the picture viewer. It redraws the current image when its download
 * finishes, then refreshes the adapter.
 */
public final class PictureDownloadCallback implements ImageDownloadCallback {
    private MyPanguPictureActivity activity;
    public PictureDownloadCallback(MyPanguPictureActivity pic){
        activity = pic;
    }
    @Override
    public final void onDownloadResult(String url, boolean result) {
        if (!result) {
            Log.e("MyPanguPictureView", "download error!");
        } else {
        	
        	// The current URL depends on pageStyle: 0 is the category at curPage, 2 is the search
        	// result at curPage, and anything else is the group picture at itemIndex.
        	String u1 = null;
        	if ( activity.pageStyle == 0 ){
        		u1 = activity.categoryItems.get(activity.curPage).imageUrl;
        	}  else if ( 2 == activity.pageStyle ){
        	    u1 = activity.searchItems.get(activity.curPage).imageUrl;
        	} else  {
        		u1 = activity.groupPics.get(activity.itemIndex).imageUrl;
        	}
        	
        	// The url argument is compared as a key: the lowercase hex hashCode of the URL.
        	String currentUrlKey = Integer.toHexString(u1.hashCode()).toLowerCase();	
            // For example, a URL whose hashCode is -1 gives the key "ffffffff", and only a
            // download reported under that exact key redraws the picture.
            if ( url.equals( currentUrlKey ) ){
                /* the image download could be for loading more imgs */
                MyPanguPictureActivity.displayCurrentImage(activity);
            }
            
            // Styles 0 and 2 use SingleImageAdapter; others use PictureGalleryAdapter. The adapter
            // is created only when missing, then refreshed.
            if ( activity.pageStyle == 0 ||
                    2 == activity.pageStyle ){
                // Every successful download refreshes the adapter, even when its key did not match
                // the current picture.
                if(activity.adapter == null) {
                    // The current key is given only when the adapter is created; later calls reuse
                    // the adapter with its first key.
                    activity.adapter = new SingleImageAdapter(activity, activity, currentUrlKey);
                } 
                SingleImageAdapter adp = (SingleImageAdapter)activity.adapter;
                adp.notifyDataSetChanged();
            } else {
                if(activity.adapter == null) {
                    activity.adapter = new PictureGalleryAdapter(activity, activity, activity.groupPics);
                }
                
                PictureGalleryAdapter adp = (PictureGalleryAdapter)activity.adapter;
                adp.notifyDataSetChanged();
            }
        }
    }
}
