/*
 * Each time the observed content changes, re-runs the activity's launch-intent handling with its
 * currentIntent. The Handler given to the constructor is where ContentObserver delivers onChange.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class NetworkObserver extends ContentObserver
{

	private MainActivity activity;

    public NetworkObserver(MainActivity mainactivity, Handler handler)
    {
        super(handler);
        activity = mainactivity;
    }

    public final void onChange(boolean flag)
    {
        Log.d("MainActivity", "Network first connected.");
        activity.handleLaunchIntent(activity.currentIntent);
    }
}
