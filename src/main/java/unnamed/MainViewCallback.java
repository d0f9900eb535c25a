/*
 * Connects task callbacks to the main activity. onDone opens the login dialog with a
 * LoginStateCallback. onMessage returns to the startup page and puts the message text into the
 * home search bar.
 */
package unnamed;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class MainViewCallback extends NoOpCallback
{

    final MainActivity activity;

    public MainViewCallback(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public final void onDone()
    {
        activity.logonHelper.showLoginDialog(new LoginStateCallback(this));
    }

    public final void onMessage(String s)
    {
        activity.showStartupPage(true);
        HomeViewController homeviewcontroller = activity.webController;
        // homeTabs stays null until the home view has been shown, so the text is then dropped.
        if(homeviewcontroller.homeTabs != null)
        {
            homeviewcontroller.homeTabs.setSearchText(s);
        }
    }
}
