/*
 * A click listener that ignores both its activity argument and every click.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.SettingActivity;

public final class NoOpClickListener2 implements View.OnClickListener
{
	public NoOpClickListener2(SettingActivity settingactivity) { }

	public final void onClick(View view)
	{
	}
}
