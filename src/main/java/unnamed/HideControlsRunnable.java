/*
 * Runnable that calls navigate(-1) on the picture activity only while canLoadMore reports true for
 * it; otherwise running it does nothing.
 */
package unnamed;

import com.welrerio.panguso.view.MyPanguPictureActivity;

public final class HideControlsRunnable implements Runnable {
    private MyPanguPictureActivity activity;
    public HideControlsRunnable(MyPanguPictureActivity activ){
        activity = activ;
    }

        @Override
        public final void run() {
            if ( MyPanguPictureActivity.canLoadMore(activity)) {
            	activity.navigate(-1);
            }
        }
    
}
