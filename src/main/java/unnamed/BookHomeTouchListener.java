/*
 * Forwards every touch event on the attached view to the given GestureDetector and returns the
 * detector's result as the consumed flag. The home argument is not kept.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewBookHome;

public final class BookHomeTouchListener implements View.OnTouchListener {
    private GestureDetector detector;

    public BookHomeTouchListener(MainContentViewBookHome home, GestureDetector detector) {
        this.detector = detector;
    }

    public boolean onTouch(View v, MotionEvent event) {
            return detector.onTouchEvent(event);
    }
}
