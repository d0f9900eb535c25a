/*
 * Reacts to user info changes in the provider by redrawing the user display on whichever view is
 * showing. It then reloads that user's weibo list through a new WeiboHandler.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.welrerio.panguso.view.mainactivity.MainActivity;

/**
 * 定义用户信息变化监听器
 *
 */
public final class UserInfoObserver extends ContentObserver
{

	private MainActivity activity;

    public UserInfoObserver(MainActivity mainactivity, Handler handler)
    {
        super(handler);
        activity = mainactivity;
    }

    public final void onChange(boolean flag)
    {
        Log.d("MainActivity", "user info changed.");
        // In the main view only the user icon needs redrawing.
        if(activity.mainViewShown)
            activity.viewManager.updateUserIcon();
        else
        	activity.webController.updateUserInfo(); // 否则更新用户信息
        
        // A new handler is made on each change and the user id is read fresh from the provider, so
        // the list follows the current user.
        WeiboHandler weibohandler = new WeiboHandler(activity, activity.getRequestQueue());
        ContentResolver contentresolver = activity.getContentResolver();
        String userId = UserInfo.getUserId(contentresolver);
        weibohandler.loadUserWeiboList(userId, true, null);
    }
}
