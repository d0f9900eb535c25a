/*
 * Each click flips AppConfig.useCmwap and saves the config through the activity's ContentResolver.
 * It then calls activity.openGprs(), the same flow as AutoRotateToggleListener.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.SettingActivity;

public final class CmwapToggleListener
	implements View.OnClickListener
{

    private SettingActivity activity;

    public CmwapToggleListener(SettingActivity settingactivity)
    {
        activity = settingactivity;
    }

    public final void onClick(View view)
    {
        AppConfig appconfig = AppConfig.getInstance(activity);
        appconfig.useCmwap = !appconfig.useCmwap;
        appconfig.saveToProvider(activity.getContentResolver());
        activity.openGprs();
    }
}
