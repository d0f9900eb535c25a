/*
 * Runs when the clear confirmation is accepted. It sets the activity's refreshing flag, which
 * tells BookDeleteHandler to empty the list locally on success, and then deletes all collected ids
 * for the current user.
 */
package unnamed;

import android.content.DialogInterface;

final class BookClearConfirmListener implements android.content.DialogInterface.OnClickListener {
	
	BookClearConfirmListener(BookClearClickListener owner, StringBuilder ids) {
		this.owner = owner;
		this.builder = ids;
	}

	@Override public final void onClick(DialogInterface dialog, int which) {
		owner.activity.openGprs();
		owner.activity.refreshing = true;
		final String userId = UserInfo.getUserId(owner.activity.context.getContentResolver());
		owner.activity.deleteTrack(userId, builder.toString());
	}
	
	private BookClearClickListener owner;
	private StringBuilder builder;
}
