/*
 * Click handler for the search button that hands the current query on through
 * SearchBarHandler.submitSearch.
 */
package unnamed;

import android.view.View;

final class SearchSubmitClickListener implements View.OnClickListener {
	private SearchBarHandler handler;
	
	SearchSubmitClickListener(SearchBarHandler h) {
		handler = h;
	}
	
	@Override
	public final void onClick(View v) {
		handler.submitSearch();
	}
}
