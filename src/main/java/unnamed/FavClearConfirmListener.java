/*
 * Runs when the user confirms clearing. It cancels any running request and shows the processing
 * progress. It then asks the activity's controller to delete favourites for the user id read from
 * the content resolver, with the result going to FavClearCallback. The returned id is stored in
 * activity.requestId.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.welrerio.panguso.R;

import java.util.ArrayList;

/**
 * Confirm handler that clears all favorites for the current user.
 */
final class FavClearConfirmListener implements DialogInterface.OnClickListener {
	final FavClearClickListener owner;
	final Context context;
	
	FavClearConfirmListener(FavClearClickListener owner, Context context) {
		this.owner = owner;
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any running request is cancelled first, so requestId refers only to this delete.
		owner.activity.cancelRequest();
		owner.activity.showProgress(true, R.string.mypangu_fav_processing);
		ArrayList ids = new ArrayList(1);
		// The list holds the single id "-1", which deleteFavs receives in place of a list of real
		// favourite ids.
		ids.add("-1");
		owner.activity.requestId = 
			owner.activity.controller.deleteFavs(
					UserInfo.getUserId(context.getContentResolver()), 
					ids, new FavClearCallback(this));
		// A negative id means the request was not started, so the progress is hidden at once.
		if (owner.activity.requestId < 0) {
			owner.activity.showProgress(false, -1);
		}
	}
}
