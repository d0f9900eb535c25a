/*
 * Gaining focus is treated like a tap on the edit box; losing focus hides the keyboard and the
 * suggestion popup.
 */
package unnamed;

import android.util.Log;
import android.view.View;

final class SearchFocusChangeListener implements View.OnFocusChangeListener {
	private SearchBarHandler owner;
	
	SearchFocusChangeListener(SearchBarHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		Log.d("SearchBarHandler", "onFocusChange");
		if (hasFocus) {
			owner.onEditBoxClicked();
		} else {
			owner.hideKeyboard();
			owner.hidePopup();
		}
	}
}
