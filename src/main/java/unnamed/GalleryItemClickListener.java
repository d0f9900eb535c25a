/*
 * Forwards gallery item clicks to the picture activity; only the clicked adapter position is
 * passed on, to jumpToEntry.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.welrerio.panguso.view.MyPanguPictureActivity;

public final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    private MyPanguPictureActivity activity;
    
    public GalleryItemClickListener(MyPanguPictureActivity activ){
        activity = activ;
    }
        @Override
        public final void onItemClick(AdapterView parent, View view, int pos, long id) {
        	activity.jumpToEntry( pos );
        }
    
}
