/*
 * Dismisses the main menu when the menu bar is clicked. Apart from logging, calling the activity's
 * hideMenu is its only action.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class MenuBarClickListener implements View.OnClickListener {
    private MainActivity activity;

    public MenuBarClickListener(MainActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        Log.d("MainActivity", "onClick menu bar");
        activity.hideMenu();
    }
}
