/*
 * Dialog click handler that first cancels any pending request of the activity. It then shows a
 * processing progress and asks the controller to delete the given favorites list for the current
 * user, with FavAddCallback receiving the result.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.welrerio.panguso.R;

import java.util.ArrayList;

final class FavAddClickListener implements android.content.DialogInterface.OnClickListener {
	
	FavAddClickListener(FavDeleteClickListener owner, Context context, ArrayList list) {
		this.owner = owner;
		this.context = context;
		this.list = list;
	}

	@Override public final void onClick(DialogInterface dialog, int which) {
		owner.activity.cancelRequest();
		
		owner.activity.showProgress(true, R.string.mypangu_fav_processing);
		final String userId = UserInfo.getUserId(context.getContentResolver());
		owner.activity.requestId = owner.activity.controller.deleteFavs(userId, list, new FavAddCallback(this));
		// A negative requestId is taken to mean that no request was started, so the progress is
		// hidden here.
		if ( owner.activity.requestId < 0 ) {
			owner.activity.showProgress(false, -1);
		}
	}
	
	final FavDeleteClickListener owner;
	final Context context;
	private ArrayList list;
}
