/*
 * When the timer fires, sets the activity's exit-pending flag to false. The activity argument is
 * ignored.
 */
package unnamed;

import com.welrerio.panguso.view.mainactivity.MainActivity;

import java.util.TimerTask;

public final class RefreshTimerTask extends TimerTask {
    public RefreshTimerTask(MainActivity activity) {
    }
    public void run() {
        MainActivity.setExitPending(Boolean.valueOf(false));
    }
}
