/*
 * Maps rows 0 to 3 of a menu dialog to the item ids 1001, 1061, 1071 and 3001, which are passed to
 * activity.onMenuItemSelected. Any other row does nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class MenuDialogListener
	implements DialogInterface.OnClickListener
{

	private MainActivity activity;

	public MenuDialogListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		Throwable error;
		// Any Throwable from the selected item is caught, breaks out of the switch and is logged
		// under the MainActivity tag instead of reaching the dialog.
		switch(i)
		{
		case 0:
			try
			{
				activity.onMenuItemSelected(1001);
				return;
			}
			catch(Throwable throwable)
			{
				error = throwable;
				break;
			}
		case 1:
			try
			{
				activity.onMenuItemSelected(1061);
				return;
			}
			catch(Throwable throwable)
			{
				error = throwable;
				break;
			}
		case 2:
			try
			{
				activity.onMenuItemSelected(1071);
				return;
			}
			catch(Throwable throwable)
			{
				error = throwable;
				break;
			}
		case 3:
			try
			{
				activity.onMenuItemSelected(3001);
				return;
			}
			catch(Throwable throwable)
			{
				error = throwable;
				break;
			}
		default:
			return;
		}
		Log.e("MainActivity", "", error);
	}
}
