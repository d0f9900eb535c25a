/*
 * Consumes every touch event on the view it is attached to by returning true from onTouch.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

final class ItemTouchListener implements View.OnTouchListener {

	ItemTouchListener(WebSitesListAdapter webSitesListAdapter) {
		super();
	}

	/**
	 * 拦截所有event
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
