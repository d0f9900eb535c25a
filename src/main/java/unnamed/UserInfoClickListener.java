/*
 * Passes a click on the home user line to tabHost.refresh(), which in MainTabSwitcher opens the
 * logout or login dialog.
 */
package unnamed;

import android.view.View;

final class UserInfoClickListener implements View.OnClickListener
{
	private HomeViewController home = null;
	
	UserInfoClickListener(HomeViewController c) {
		home = c;
	}

    public final void onClick(View view)
    {
        if(home.tabHost != null)
            home.tabHost.refresh();
    }
}
