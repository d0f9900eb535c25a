/*
 * On click, hides the activity's menu first and then passes option 1041 to onMenuItemSelected.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class MainMenuOption1041ClickListener implements View.OnClickListener {
    private MainActivity activity;
    public MainMenuOption1041ClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.hideMenu();
        this.activity.onMenuItemSelected(1041);
    }
}
