/*
 * Turns gestures on the picture view into activity actions. A mostly horizontal fling moves to the
 * next or previous picture, a single tap shows or hides the title and bottom zones, and a double
 * tap calls openGprs. Fling, scroll and single-tap handlers ignore the gesture while a flip is
 * pending or transitionLocked is set.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welrerio.panguso.view.MyPanguPictureActivity;

public final class PictureGestureListener extends GestureDetector.SimpleOnGestureListener {
	private MyPanguPictureActivity activity;
	
	public PictureGestureListener(MyPanguPictureActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		activity.openGprs();
		return true;
	}
	
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			if (MyPanguPictureActivity.isPendingFlip(activity) || activity.transitionLocked)
				return false;
			float dx = e1.getX() - e2.getX();
			float dy = e1.getY() - e2.getY();
			// slideshowActive is set for every fling that passes the lock check, including a
			// mostly vertical one that is then not consumed.
			activity.slideshowActive = true;
			// The larger axis decides. A drag from x=300 to x=100 with little vertical movement
			// gives dx=200, so navigate(1); a left-to-right drag gives a negative dx and
			// navigate(0).
			if (Math.abs(dx) > Math.abs(dy)) {
				if (dx > 0) {
					this.activity.navigate(1);
				} else {
					this.activity.navigate(0);
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}
	
	@Override
	public final void onLongPress(MotionEvent e) {
		if (!activity.transitionLocked) {
			// Only when the current picture is zoomed past 1.04 does a long press turn the event
			// into an up event, dispatch it to end the touch, and then run the scroll check.
			if (MyPanguPictureActivity.getCurrentImage(activity, true).getScale() > 1.04F) {
				e.setAction(MotionEvent.ACTION_UP);
				activity.dispatchTouchEvent(e);
				onScroll(null, null, -2, 2);
			}
		}
	}
	
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (MyPanguPictureActivity.isPendingFlip(activity) || activity.transitionLocked)
			return false;
		return true;
	}
	
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		boolean hasEvent = false;
		if (MyPanguPictureActivity.isPendingFlip(activity) || activity.transitionLocked) {
			hasEvent = false;
		} else {
			hasEvent = true;
			// A tap while the title zone is hidden refreshes the info and shows both zones;
			// otherwise both become INVISIBLE, which keeps their layout space.
			if (activity.titleZone.getVisibility() != View.VISIBLE) {

				MyPanguPictureActivity.showInfo(activity);
				activity.titleZone.setVisibility(View.VISIBLE);
				activity.bottomZone.setVisibility(View.VISIBLE);
			} else {
				activity.titleZone.setVisibility(View.INVISIBLE);
				activity.bottomZone.setVisibility(View.INVISIBLE);
			}
		}
		return hasEvent;
	}
}
