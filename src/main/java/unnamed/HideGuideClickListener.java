/*
 * On click, hides the guide view of the main activity's home controller by setting it to View.GONE
 * (8).
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class HideGuideClickListener
	implements View.OnClickListener
{

    private MainActivity activity;

    public HideGuideClickListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public final void onClick(View view)
    {
        activity.webController.getGuideView().setVisibility(8);
    }
}
