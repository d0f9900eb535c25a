/*
 * Submits the search when the keyboard's search action fires or an Enter key event arrives. It
 * reports the action as consumed only then, so other actions keep their default handling.
 */
package unnamed;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	private SearchBarHandler owner;
	
	SearchEditorActionListener(SearchBarHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Log.e("SearchBarHandler", "-----onEditorAction: " + actionId);
		boolean consumed = false;
        // event may be null for editor actions, hence the null check before reading its key code.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        { 
        	owner.submitSearch();
            consumed = true;
        }
		return consumed;
	}
}
