/*
 * Closes the book activity when a button of the error dialog shown by BookDeleteHandler is
 * clicked, whichever button it is.
 */
package unnamed;

import android.content.DialogInterface;

final class BookErrorDismissListener implements android.content.DialogInterface.OnClickListener {
	
	BookErrorDismissListener(BookDeleteHandler handler) {
		this.handler = handler;
	}

	@Override public final void onClick(DialogInterface dialog, int which) {
		handler.activity.finish();
	}
	
	private BookDeleteHandler handler;
}
