/*
 * Text watcher that ignores the before and after hooks. It calls the search bar handler's
 * onTextChanged on each change, without passing the text or the changed ranges.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
	private SearchBarHandler owner;
	
	SearchTextWatcher(SearchBarHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		owner.onTextChanged();
	}
}
