/*
 * After the login dialog reports success, it refreshes the user icon when a view manager exists
 * and forces a weather refresh on the home controller. A failed login changes nothing.
 */
package unnamed;

final class LoginStateCallback extends UserInfoCallback
{

    private MainViewCallback owner;

    LoginStateCallback(MainViewCallback mainviewcallback)
    {
        owner = mainviewcallback;
    }

    public final void onResult(boolean flag, String s)
    {
        if(flag)
        {
            if(owner.activity.viewManager != null)
                owner.activity.viewManager.updateUserIcon();
            owner.activity.webController.resumeWeather();
        }
    }
}
