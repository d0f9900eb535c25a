/*
 * The main activity's TabSwitcher. refresh() offers logout or login depending on the login state.
 * openTab() switches from the home screen to the main content and opens a tab with an optional
 * search.
 */
package unnamed;

import android.content.Context;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class MainTabSwitcher extends TabSwitcher
{

    private MainActivity activity;

    public MainTabSwitcher(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public final void refresh()
    {
        Context context = activity;
        // When logged in, a logout confirm dialog is shown and kept in infoDialog; otherwise the
        // login dialog opens with no result callback.
        if(AppConfig.getInstance(context).loggedIn)
        {
            String message = context.getString(com.welrerio.panguso.R.string.mainview_user_logout_confirm);
            activity.infoDialog = DialogUtils.showConfirmDlg(context, null, message, new LogoutDialogListener(this, context), null);
        } else
        {
            activity.logonHelper.showLoginDialog(null);
        }
    }

    public final void openTab(int i, String s)
    {
        activity.exitArmed = true;
        activity.showMainContent(true);
        
        activity.viewManager.resetTab(i);
        // A non-empty query is searched in the reset tab; a null or empty one only switches to the
        // tab.
        if(s != null && s.length() > 0)
        	activity.viewManager.searchInTab(s);
        else
            activity.viewManager.switchTab();
    }

    public final void openWebPage(int i, String s)
    {
        // The id argument is not used, so every web-page request opens R.id.tab_webpage.
        openTab(com.welrerio.panguso.R.id.tab_webpage, s);
    }
}
