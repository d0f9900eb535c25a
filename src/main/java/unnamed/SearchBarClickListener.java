/*
 * Click handler that starts voice search on the owning search bar handler.
 */
package unnamed;

import android.view.View;

final class SearchBarClickListener implements View.OnClickListener {
	private SearchBarHandler owner;
	
	SearchBarClickListener(SearchBarHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		owner.startVoiceSearch();
	}
}
