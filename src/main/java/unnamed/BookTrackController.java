/*
 * Keeps a final reference to the shelf activity it was given and has no behaviour of its own.
 */
package unnamed;

import com.welrerio.panguso.view.MyPanguBookActivity;

/**
 * Held by the book shelf screen; nothing calls into it.
 */
public final class BookTrackController {
	final MyPanguBookActivity activity;

	public BookTrackController(MyPanguBookActivity activity) {
		this.activity = activity;
	}
}
