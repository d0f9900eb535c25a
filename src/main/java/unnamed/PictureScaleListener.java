/*
 * Turns pinch gestures into zoom calls on the picture activity's current image. When a pinch
 * starts, it resets the touch state that ImageTouchListener uses for panning and edge paging.
 */
package unnamed;

import android.view.ScaleGestureDetector;

import com.welrerio.panguso.view.ImageViewTouch2;
import com.welrerio.panguso.view.MyPanguPictureActivity;

public final class PictureScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    private MyPanguPictureActivity activity;
    public PictureScaleListener(MyPanguPictureActivity act){
        activity = act;
    }
    
        @Override
        public final boolean onScale( ScaleGestureDetector detector) {
        	ImageViewTouch2 imageView = MyPanguPictureActivity.getCurrentImage(activity,true);
          // Factors above 1 zoom in by that amount; others are mirrored around 1 for zoomOut, e.g.
          // 0.9 becomes 2 - 0.9 = 1.1, and exactly 1 gives zoomOut(1).
          float scaleFactor = MyPanguPictureActivity.getScaleDetector(activity).getScaleFactor();
          if (scaleFactor > 1) {
              // Zooming happens only while the image view is shown.
              if (MyPanguPictureActivity.getCurrentImage(activity,true).isShown()) {
                  imageView.zoom(scaleFactor);
                  MyPanguPictureActivity.getCurrentImage(activity,true).invalidate();
              }
          } else {
              if (MyPanguPictureActivity.getCurrentImage(activity,true).isShown()) {
                  imageView.zoomOut(2 - scaleFactor);
                  MyPanguPictureActivity.getCurrentImage(activity,true).invalidate();
              }
          }

          return true;
        }

        @Override
        public final boolean onScaleBegin( ScaleGestureDetector detector) {
        	// pendingFlip stops ImageTouchListener from panning until the next ACTION_DOWN, and
        	// clearing the four flags means each edge again needs two releases to call navigate.
        	MyPanguPictureActivity.setPendingFlip(activity,true);

            activity.transitionLocked = true;
            activity.tapFlag = false;
            activity.pinchFlag = false;
            activity.longPressFlag = false;
            activity.doubleTapFlag = false;

            return true;
        }

        @Override
        public final void onScaleEnd( ScaleGestureDetector detector) {
        }
}
