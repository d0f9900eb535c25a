/*
 * Passes each key event to the search bar handler and always returns false, so the view still
 * handles the key itself.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

final class SearchKeyListener implements View.OnKeyListener {
	private SearchBarHandler owner;
	
	SearchKeyListener(SearchBarHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		owner.onKey(keyCode, event);
		return false;
	}
}
