/*
 * Turns vertical flings on an ImageScrollerView into a jump of its scrollOffset. The jump is
 * computed with the view's Scroller and clamped between 0 and maxScroll.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welrerio.panguso.customview.ImageScrollerView;

public final class ImageFlingListener extends GestureDetector.SimpleOnGestureListener
{

    private ImageScrollerView view;

    /**
     * Returning true for every down event reports the touch as handled to the detector.
     */
    public boolean onDown(MotionEvent motionevent)
    {
        return true;
    }

    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        // Flings are ignored while the view is over-scrolled at the top or the bottom.
        if(view.topOverScroll == 0 && view.bottomOverScroll == 0)
        {
            // The velocity is the y velocity reversed and cut to three quarters. For example, f1 =
            // 800 gives -600, which moves the offset toward 0.
            int i = (-(int)f1 * 3) / 4;
            ImageScrollerView.getScroller(view).fling(0, view.scrollOffset, 0, i, 0, 0, 0, view.maxScroll);
            ImageScrollerView imagescrollerview = view;
            int j = ImageScrollerView.getScroller(view).getFinalY();
            // The offset jumps straight to the fling's final Y, and computeScroll then applies it.
            imagescrollerview.scrollOffset = j;
            view.computeScroll();
        }
        return true;
    }

    public ImageFlingListener(ImageScrollerView imagescrollerview)
    {
        super();
        view = imagescrollerview;
    }
}
