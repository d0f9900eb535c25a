/*
 * Confirms a logout. It clears the in-memory loggedIn flag, turns auto-login off in the provider
 * and notifies the user info URI so its ContentObservers run.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 退出登陆对话的页面提示回调
 */
final class LogoutDialogListener
	implements DialogInterface.OnClickListener
{

	private Context context;

	LogoutDialogListener(MainTabSwitcher maintabswitcher, Context context1)
    {
		context = context1;
    }

	public final void onClick(DialogInterface dialoginterface, int i)
    {
        AppConfig appconfig = AppConfig.getInstance(context);
        appconfig.loggedIn = false;
        UserInfo.setAutoLogin(context.getContentResolver(), false);
        context.getContentResolver().notifyChange(UserInfoContract.userInfoUri, null);
    }
}
