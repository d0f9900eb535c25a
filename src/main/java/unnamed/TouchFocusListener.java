/*
 * Gives a view focus when a touch goes down or up on it and it doesn't already have focus; the
 * constructor argument is ignored.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewWeb;

public final class TouchFocusListener implements View.OnTouchListener{

	public TouchFocusListener(MainContentViewWeb web){
	}
	
	@Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP == action) && !v.hasFocus()) {
            v.requestFocus();
        }
        // Returning false leaves the event unconsumed, so the view still handles the touch itself.
        return false;
    }
	
}
