/*
 * Completion callback for loading one site's icon. It removes the site from the activity's
 * loadingIcons map whatever the outcome.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.view.MyPanguWeiboAccountActivity;

public final class IconLoadCallback extends WeiboResultListener {
		private MyPanguWeiboAccountActivity activity;
		private String site;
		
		public IconLoadCallback(MyPanguWeiboAccountActivity owner, String s) {
			activity = owner;
			site = s;
		}
		
		@Override
		public final void onResult(boolean success, String errorMessage, Object data) {
			if (activity.loadingIcons.containsKey(site)) {
				activity.loadingIcons.remove(site);
			}
			// On failure it only logs; on success it rebuilds the account views.
			if (!success) {
				Log.d("MyPanguWeiboAccountActivity", "Failed to load icon for site:" + site);
			} else {
				activity.rebuildAccountViews();
			}
		}
}
