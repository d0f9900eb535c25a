/*
 * Handles the exit dialog, whatever button index it gets. It clears the in-memory loggedIn flag,
 * finishes the activity and then ends the process with System.exit(0).
 */
package unnamed;

import android.content.DialogInterface;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class ExitDialogListener
	implements DialogInterface.OnClickListener
{

    private MainActivity activity;

    public ExitDialogListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AppConfig appconfig = AppConfig.getInstance(activity);
        appconfig.loggedIn = false;
        activity.finish();
        System.exit(0);
    }
}
