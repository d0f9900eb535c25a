/*
 * Turns gestures on the book home screen into cover-flow navigation. A horizontal fling of more
 * than 50 pixels moves the selection one cover right or left by sending a directional key event to
 * coverFlow. Before the move, the header title is set to the book that will be selected. Taps and
 * flings are ignored when the shared coverBooks list is null or empty. onDown returns false and
 * onScroll returns true.
 */
package unnamed;

import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.welrerio.panguso.view.mainactivity.MainContentViewBookHome;

public final class BookHomeGestureListener implements GestureDetector.OnGestureListener {
    private MainContentViewBookHome home;

    public BookHomeGestureListener(MainContentViewBookHome home) {
        this.home = home;
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
        return true;
    }

    public boolean onSingleTapUp(MotionEvent e) {
        Log.i("MainContentViewBookHome", "------onSingleTapUp-----");
        if (home.coverBooks == null || home.coverBooks.size() <= 0) {
            return true;
        }
                
                return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.i("MainContentViewBookHome", "------onFling-----");
        // Start x minus end x, so a right-to-left swipe is positive: from x=300 to x=200 gives
        // 100, which is above 50 and moves to the next cover.
        float movedX = e1.getX() - e2.getX();
        if (home.coverBooks == null || home.coverBooks.size() <= 0) {
            return true;
        }
        if (Math.abs(movedX) > 50) {
            int position = home.coverFlow.getSelectedItemPosition();
            if (movedX > 0) {
                if (position < home.coverFlow.getCount() - 1) {
                    // Cover positions can run past the list length, so the next position is
                    // reduced modulo the list size: with 3 books, position 7 shows the title at
                    // index (7+1)%3 = 2.
                    home.headerTitle.setText(((HotBook) home.coverBooks.get((position + 1) % home.coverBooks.size())).bookName);
                    home.coverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
                }
            }
            else {
                // Requiring position > 0 keeps position - 1 non-negative, so the modulo below
                // never yields a negative index.
                if (position > 0) {
                    home.headerTitle.setText(((HotBook) home.coverBooks.get((position - 1) % home.coverBooks.size())).bookName);
                    home.coverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
                }
            }
        }
        return true;
    }

    public void onShowPress(MotionEvent e) {
            
    }

    public void onLongPress(MotionEvent e) {
            
    } 
}
