/*
 * Completes a favourites load on the activity. It first clears the pending request id and hides
 * the progress indicator. Then it either toasts the error, or installs the received list as the
 * shared favorites with a new adapter on the list view.
 */
package unnamed;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguFavActivity;

import java.util.ArrayList;

/**
 * Receives the parsed favourites list: shows it, or toasts the error message. An empty list is
 * shown with a notice.
 */
public final class FavLoadCallback extends ResultCallback {
	private MyPanguFavActivity activity;

	public FavLoadCallback(MyPanguFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(boolean ok, String errMsg, Object data) {
		// The id is reset to -1 on success and failure alike, before the result is checked.
		activity.requestId = -1;
		activity.showProgress(false, -1);
		if (!ok) {
			MessageToast.show(activity.context, errMsg).show();
			return;
		}
		activity.favorites = (ArrayList) data;
		activity.adapter = new FavListAdapter(activity, activity.favorites, activity.itemListener);
		activity.listView.setAdapter(activity.adapter);
		if (activity.favorites == null || activity.favorites.size() <= 0) {
			MessageToast.show(activity.context, activity.getString(R.string.mypangu_fav_null)).show();
		}
	}
}
