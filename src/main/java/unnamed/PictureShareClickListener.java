/*
 * Share button of the picture viewer. Unless a load is in progress, it picks the title and address
 * of the picture on screen by page style. It then makes the address a full http URL against the
 * configured service host and looks up the cached file. The combined text goes to
 * ErrorMessages.showShare under the key "mpic_bdetail".
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguPictureActivity;

import java.io.File;

public final class PictureShareClickListener implements View.OnClickListener {
    private MyPanguPictureActivity activity;
    public PictureShareClickListener(MyPanguPictureActivity act){
        activity = act;
    }
        @Override
        public final void onClick(View v) {
        	String url = null,title = null;
            
        	// Ignored while loading.
        	if(!activity.isLoading) {
        		MyPanguPictureActivity activ = activity;
        		// Style 0 uses the category at curPage, style 1 the group picture at itemIndex,
        		// and others the search result at curPage.
        		if(activity.pageStyle == 0) {
        		    CategoryCache c = activity.categoryItems.get(activity.curPage);
                    // Style 0 shares the category's url field, while the other styles share the
                    // image address.
                    url = c.url;
                    title = c.title;
        		} else if(activity.pageStyle == 1) { 
        			PicHotGroupContent item = activity.groupPics.get( activity.itemIndex ); 
        			url = item.imageUrl;
        			title = item.title;
        		} else {
        		    PicSearchResult item = activity.searchItems.get(activity.curPage);
                    url = item.imageUrl;
                    title = item.title;
        		}
                String httpURL = StringUtil.buildHttpUrl(url, AppConfig.getInstance(activ).serviceHost);
                if (!httpURL.toLowerCase().startsWith("http")) {
                	httpURL = "http://" + httpURL;
                }
                
                // A non-empty cached path is turned into a file URI. The shared text is the title,
                // the URL, then [path=...].
                String filePath = MyPanguPictureActivity.getCachePathFor(activity,url);
                // With no cached file the text ends in "[path=null]" or "[path=]". A cached path
                // "/c/p.jpg" ends it in "[path=file:/c/p.jpg]".
                if(filePath != null && filePath.length() > 0) {
                	File file = new File(filePath);
                	filePath = file.toURI().toString();
                }
                
				ErrorMessages.showShare("mpic_bdetail", "", "", activ,
                        activity.getRequestQueue(), title + " " + httpURL + "[path=" + filePath + "]");
        	}
        }
}
