/*
 * On each click, closes the activity's menu first and then selects menu item id 1031.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class OpenPageClickListener
	implements View.OnClickListener
{

    private MainActivity activity;

    public OpenPageClickListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public final void onClick(View view)
    {
        activity.hideMenu();
        activity.onMenuItemSelected(1031);
    }
}
