/*
 * When the dynamic-info content changes, reloads it through the content resolver and passes it to
 * the home view's data listener, then triggers an icon refresh. It does nothing while
 * mainViewShown is true or webController is null. onChange runs on the Handler given to the
 * constructor.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class DynamicInfoObserver extends ContentObserver {
    private MainActivity activity;

    public DynamicInfoObserver(MainActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.d("MainActivity", "dynamic info changed.");
        if (!activity.mainViewShown && activity.webController != null) {
            HomeViewController homeViewHandler = activity.webController;
            Log.d("HomeViewHandler", "ntfDynamicInfoUpdated");
            // reload the dynamic info from the provider, hand it to the home view and refresh it
            DynamicInfo dynamicInfo = DynamicInfo.load(homeViewHandler.activity.getContentResolver());
            homeViewHandler.dataListener.onDynamicInfoLoaded(dynamicInfo);
            homeViewHandler.dataListener.onIconLoaded();
        }
    }
}
