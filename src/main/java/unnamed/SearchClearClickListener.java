/*
 * Click handler for the clear button that empties the search box through
 * SearchBarHandler.clearText.
 */
package unnamed;

import android.view.View;

final class SearchClearClickListener implements View.OnClickListener {
	private SearchBarHandler handler;
	
	SearchClearClickListener(SearchBarHandler h) {
		handler = h;
	}
	
	@Override
	public final void onClick(View v) {
		handler.clearText();
	}
}
