/*
 * Opens the web page behind the picture now shown. It takes the URL and title from the list that
 * matches the activity's pageStyle and starts WebviewActivity with them.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welrerio.panguso.view.MyPanguPictureActivity;
import com.welrerio.panguso.view.common.WebviewActivity;

/*
 * 浏览网页
 */
public final class OpenWebClickListener implements View.OnClickListener{
    private MyPanguPictureActivity activity;
    
    public OpenWebClickListener(MyPanguPictureActivity act){
        activity = act;
    }
        
    @Override
    public final void onClick(View v) {
        // Clicks are ignored while a load is in progress.
        if(activity.isLoading) {
            return;
        }
        
    	String url = null,title = null;
        // Only pageStyle 1 uses the gallery selection; style 0 and any other value index their
        // lists by curPage.
        int pos = activity.gallery.getSelectedItemPosition( );
        if(activity.pageStyle == 0) {
            CategoryCache c = activity.categoryItems.get(activity.curPage);
            url = c.url;
            title = c.title;
        } else if(activity.pageStyle == 1){  
            PicHotGroupContent item = activity.groupPics.get( pos );
        	url = item.view;
        	title = item.title;
        } else {
            PicSearchResult item = activity.searchItems.get(activity.curPage);
            url = item.pageUrl; 
            title = item.title;
        }
        
        Context context = activity;
        Intent intent = new Intent( );
        intent.setClass( context, WebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Always passed as false for pages opened from here.
        intent.putExtra( "do_transcode",false );
        context.startActivity(intent);
    }
}
