/*
 * Runs when the delete confirmation is accepted. It clears the refreshing flag, so that
 * BookDeleteHandler reloads the track list from the server on success, and then deletes the
 * selected ids for the current user.
 */
package unnamed;

import android.content.DialogInterface;

final class BookDeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
	
	BookDeleteConfirmListener(BookDeleteClickListener owner, StringBuilder ids) {
		this.owner = owner;
		this.builder = ids;
	}

	@Override public final void onClick(DialogInterface dialog, int which) {
		owner.activity.openGprs();
		owner.activity.refreshing = false;
		final String userId = UserInfo.getUserId(owner.activity.context.getContentResolver());
		owner.activity.deleteTrack(userId, builder.toString());
	}
	
	private BookDeleteClickListener owner;
	private StringBuilder builder;
}
