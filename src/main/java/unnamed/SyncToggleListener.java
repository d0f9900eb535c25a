/*
 * Each click flips the stored auto-login flag (true becomes false and false becomes true) through
 * the activity's ContentResolver, then calls activity.openGprs(). Unlike the other toggles, it
 * does not touch AppConfig.
 */
package unnamed;

import android.content.ContentResolver;
import android.view.View;

import com.welrerio.panguso.view.SettingActivity;

public final class SyncToggleListener
	implements View.OnClickListener
{

    private SettingActivity activity;

    public SyncToggleListener(SettingActivity settingactivity)
    {
        activity = settingactivity;
    }

    public final void onClick(View view)
    {
        ContentResolver contentresolver = activity.getContentResolver();
        boolean flag;
        if(UserInfo.isAutoLogin(contentresolver))
            flag = false;
        else
            flag = true;
        UserInfo.setAutoLogin(contentresolver, flag);
        activity.openGprs();
    }
}
