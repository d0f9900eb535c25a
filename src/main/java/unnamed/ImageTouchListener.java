/*
 * Drives panning and edge-triggered paging on the picture activity's current image, keeping all
 * touch state in fields of the activity. While canLoadMore is true, a touch only calls cancelHide.
 * Otherwise ACTION_DOWN records the touch point, ACTION_MOVE pans by the distance since the last
 * point, and ACTION_UP checks where the panned image's corners now sit to decide whether to call
 * navigate. The scale listener's onScaleBegin sets pendingFlip and transitionLocked and clears the
 * four edge flags, so panning stops for the rest of a pinch and paging again needs two releases
 * past an edge.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.welrerio.panguso.view.ImageViewTouch2;
import com.welrerio.panguso.view.MyPanguPictureActivity;

/**
 * Handle touch events for more exact navigation.
 */
public final class ImageTouchListener implements View.OnTouchListener {
    private MyPanguPictureActivity activity;
    public ImageTouchListener(MyPanguPictureActivity act){
        activity = act;
    }
        @Override
        public final boolean onTouch(View view, MotionEvent ev) {
            if (MyPanguPictureActivity.canLoadMore(activity)) {
            	MyPanguPictureActivity.cancelHide(activity,true);
            } else {
            	ImageViewTouch2 imageView = MyPanguPictureActivity.getCurrentImage(activity,true);
                Bitmap bitmap = imageView.sourceBitmap;

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MyPanguPictureActivity.setPendingFlip(activity,false);
                        // unusedIndex and unusedCount hold the last x and y seen; spareCounter,
                        // spareIndex and lastSpareTime keep the down point and its time.
                        activity.unusedIndex = (int) ev.getX();
                        activity.unusedCount = (int) ev.getY();

                        activity.spareCounter = activity.unusedIndex;
                        activity.spareIndex = activity.unusedCount;
                        activity.lastSpareTime = System.currentTimeMillis();

                        break;
                    case android.view.MotionEvent.ACTION_UP:
                        if (!MyPanguPictureActivity.isPendingFlip(activity) && activity.transitionLocked) {
                            // The delta is measured from the last MOVE point, so this pans only
                            // the movement since the previous event.
                            int deltaX = (int)(ev.getX() - activity.unusedIndex);
                            int deltaY = (int)(ev.getY() - activity.unusedCount);
                            imageView.panBy(deltaX, deltaY);

                            // Maps the bitmap's top-left and bottom-right corners through
                            // baseMatrix to find where the image edges sit in the view.
                            float[] p1 = new float[] { 0, 0 };
                            float[] p2 = new float[] { bitmap.getWidth(), bitmap.getHeight() };
                            Matrix matrix = imageView.baseMatrix;
                            matrix.mapPoints(p1);
                            matrix.mapPoints(p2);

                            int h = imageView.getHeight();
                            int w = imageView.getWidth();

                            // Each edge needs two releases: the first sets its flag, and the next
                            // release past the same edge calls navigate. With w 720 the test is
                            // p1[0] >= 240, so a left image edge dragged to x 300 qualifies. Only
                            // the first matching edge in this else-if order counts per release.
                            if (p1[0] >= w / 3) {
                                if (activity.tapFlag) {
                                    activity.navigate(0);
                                    // break leaves the switch and skips panAndCenter, but the detectors
                                    // below still see the event.
                                    break;
                                } else {
                                    activity.tapFlag = true;
                                }
                            } else if (p2[0] <= 2 * w / 3) {
                                if (activity.pinchFlag) {
                                	activity.navigate(1);
                                	break;
                                } else {
                                	activity.pinchFlag = true;
                                }
                            } else if (p1[1] >= h / 3) {
                                if (activity.longPressFlag) {
                                	activity.navigate(2);
                                	break;
                                } else {
                                	activity.longPressFlag = true;
                                }
                            } else if (p2[1] <= 2 * h / 3) {
                                if (activity.doubleTapFlag) {
                                	activity.navigate(3);
                                	break;
                                } else {
                                	activity.doubleTapFlag = true;
                                }
                            }

                            // Reached only when this release made no navigate call.
                            imageView.panAndCenter(deltaX, deltaY);
                        }

                        break;
                    case android.view.MotionEvent.ACTION_MOVE:
                        if (!MyPanguPictureActivity.isPendingFlip(activity) && activity.transitionLocked) {
                            int deltaX = (int)(ev.getX() - activity.unusedIndex);
                            int deltaY = (int)(ev.getY() - activity.unusedCount);
                            // Stores this point so the next MOVE or UP measures only new movement.
                            activity.unusedIndex = (int)ev.getX();
                            activity.unusedCount = (int)ev.getY();

                            imageView.panBy(deltaX, deltaY);
                        }

                        break;
                }

                // The scale detector sees only events the gesture detector did not handle.
                if (!MyPanguPictureActivity.getGestureDetector(activity).onTouchEvent(ev)) {
                	MyPanguPictureActivity.getScaleDetector(activity).onTouchEvent(ev);
                }
            }
            // Consuming every event keeps this view receiving the rest of the gesture.
            return true;
        }
    
}
