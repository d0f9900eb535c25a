/*
 * Handles the response for one page of the picture list. It clears loadingNext first. On a 200
 * result with a non-empty body and status "0", it parses the body for the activity's current
 * pageStyle, caches the raw bytes keyed by pageNumber and stores the parsed list on the activity.
 * Any other response leaves the stored lists as they were.
 */
package unnamed;

import com.welrerio.panguso.view.MyPanguPictureActivity;

import java.util.ArrayList;

public final class PictureListResponseHandler extends FetchCallback {
    private MyPanguPictureActivity activity;
    public PictureListResponseHandler(MyPanguPictureActivity act){
        activity = act;
    }
        @Override
        public final void onResult(int type, String errorMsg, String key, byte[] value, Object context) {
        	// Cleared before any check, so it is reset on failures too.
        	activity.loadingNext = false;
            if (type == 200 && value != null && value.length > 0) {
                StatusInfo info = StatusInfo.parseStatus(value);
                
                if ((info != null) && info.status != null && info.status.length() > 0) {
                    if ("0".equals(info.status)) {
                    	// Style 0 reads categories, 2 reads search results and 1 reads hot groups;
                    	// a parse that yields nothing sets the matching field to null rather than
                    	// keeping old data, and saves nothing.
                    	if ( activity.pageStyle == 0 ){
                    		ArrayList items = CategoryCache.parseCategories(value);
                    		if( items != null && items.size() > 0){
                    			// The raw body is saved only when it parsed to at least one item;
                    			// the page number becomes its string key, e.g. page 3 gives "3".
                    			CategoryCache.saveCategories(activity, activity.pageType, value, "" + activity.pageNumber);
                    			activity.categoryPics = items;
                    		} else {
                    			activity.categoryPics = null;
                    		}
                    	} else if ( activity.pageStyle == 2 ){
                    		ArrayList items = PicSearchResult.parseResults(value);
                    		if ( items != null && items.size() > 0 ){
                    			// Unlike the other two styles, search results are saved without
                    			// pageType.
                    			PicSearchResult.saveResults(activity, value, "" + activity.pageNumber);
                    			activity.searchResults = items;
                    		} else {
                    			activity.searchResults = null;
                    		}
                    	} else if(activity.pageStyle == 1)  {
                    		ArrayList items = PicHotGroup.parseGroups(value);
                    		if ( items != null && items.size() > 0 ){
                    			PicHotGroup.saveGroups(activity, activity.pageType, value, "" + activity.pageNumber);
                    			activity.hotGroupList = items;
                    		} else {
                    			activity.hotGroupList = null;
                    		}
                    	}
                    }
                }
            }
            
            return;
        }
}
