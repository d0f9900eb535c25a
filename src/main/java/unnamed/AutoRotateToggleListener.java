/*
 * Each click flips the autoRotate flag of the AppConfig instance and writes the whole config back
 * through the activity's ContentResolver. It then calls activity.openGprs().
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.SettingActivity;

public final class AutoRotateToggleListener
	implements View.OnClickListener
{

    private SettingActivity activity;

    public AutoRotateToggleListener(SettingActivity settingactivity)
    {
        activity = settingactivity;
    }

    public final void onClick(View view)
    {
        AppConfig appconfig = AppConfig.getInstance(activity);
        appconfig.autoRotate = !appconfig.autoRotate;
        appconfig.saveToProvider(activity.getContentResolver());
        activity.openGprs();
    }
}
