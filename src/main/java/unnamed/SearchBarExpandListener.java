/*
 * Click handler that sets suggestPending on the search bar handler and then hides its popup.
 */
package unnamed;

import android.view.View;

final class SearchBarExpandListener implements View.OnClickListener {
	private SearchBarHandler owner;
	
	SearchBarExpandListener(SearchBarHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		owner.suggestPending = true;
		owner.hidePopup();
	}
	
}
